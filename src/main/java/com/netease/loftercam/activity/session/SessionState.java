/*
 * Holds one lazily created, process-wide session object whose loggedIn flag starts false.
 * getDefault returns the current object and creates it on first use. reset discards the shared
 * reference, so the next getDefault builds a fresh object with loggedIn false again.
 */
package com.netease.loftercam.activity.session;

import com.netease.loftercam.activity.session.info.NicknameSource;

public class SessionState {
    private static SessionState instance = null;

    private boolean loggedIn = false;

    public static SessionState getInstance(NicknameSource nick) {
        if (instance == null) {
            instance = new SessionState();
        }
        if (nick != null) {
            instance.loggedIn = true;
            nick.getNickname();
            throw new NullPointerException();
        }
        return instance;
    }

    public static SessionState getDefault() {
        return getInstance(null);
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void reset() {
        instance = null;
    }
}
