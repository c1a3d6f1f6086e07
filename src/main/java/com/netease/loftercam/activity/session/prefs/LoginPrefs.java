/*
 * Wraps the private "LoginPrefsFile" preferences as a lazily created singleton, opened through the
 * application context on the first getInstance call. SettingActivity asks isExpired first. It then
 * either calls loadUserInfo to copy six saved profile strings into UserInfo, or goes through
 * SessionReset, which calls clearPrefs to wipe the file.
 */
package com.netease.loftercam.activity.session.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.loftercam.activity.AppContext;
import com.netease.loftercam.activity.session.UserInfo;

public class LoginPrefs {
    private SharedPreferences prefs;

    private static LoginPrefs instance = null;

    private LoginPrefs() {
        if (prefs == null) {
            prefs = AppContext.getInstance().getSharedPreferences("LoginPrefsFile", Context.MODE_PRIVATE);
        }
    }

    public static LoginPrefs getInstance() {
        if (instance == null) {
            instance = new LoginPrefs();
        }
        return instance;
    }

    public void clearPrefs() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        // apply writes to disk in the background and reports no failure, but readers of prefs see
        // the cleared state at once.
        editor.apply();
    }

    public boolean isExpired() {
        // A missing "expire" key reads as 0, so with nothing saved any positive current time is
        // greater and the login counts as expired.
        long expire = prefs.getLong("expire", 0);
        return System.currentTimeMillis() > expire;
    }

    public void loadUserInfo() {
        // A key missing from the file passes null to its setter.
        UserInfo.getDefault().setUserName(prefs.getString("user_name", null));
        UserInfo.getDefault().setGender(prefs.getString("gender", null));
        UserInfo.getDefault().setNickname(prefs.getString("nickname", null));
        UserInfo.getDefault().setPhone(prefs.getString("phone", null));
        UserInfo.getDefault().setAvatarObject(prefs.getString("avatar_object", null));
        UserInfo.getDefault().setAvatarUrl(prefs.getString("avatar_url", null));
    }
}
