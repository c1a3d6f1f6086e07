/*
 * Keeps a single lazily created user object shared across the process, and getDefault returns it
 * after creating it on first call. reset clears the shared reference, so the next getDefault
 * builds a new object. LoginPrefs.loadUserInfo passes saved profile strings to the setters.
 */
package com.netease.loftercam.activity.session;

import com.netease.loftercam.activity.session.info.UserNameSource;

public class UserInfo {
    private static UserInfo instance = null;

    /**
     * Private, so instances come only from getInstance.
     */
    private UserInfo() {

    }

    public static UserInfo getInstance(UserNameSource source) {
        if (instance == null) {
            instance = new UserInfo();
        }
        if (source != null) {
            source.getUserName();
            throw new NullPointerException();
        }
        return instance;
    }

    public static UserInfo getDefault() {
        return getInstance(null);
    }

    public void reset() {
        instance = null;
    }

    public void setUserName(String userName) {}
    public void setGender(String gender) {}
    public void setNickname(String nickname) {}
    public void setPhone(String phone) {}
    public void setAvatarObject(String avatarObject) {}
    public void setAvatarUrl(String avatarUrl) {}
}
