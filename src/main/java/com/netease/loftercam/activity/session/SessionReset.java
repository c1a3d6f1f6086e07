/*
 * Drops the shared session and user objects, then wipes every saved login preference.
 */
package com.netease.loftercam.activity.session;

import com.netease.loftercam.activity.session.prefs.LoginPrefs;

public class SessionReset {
    public static void reset() {
        SessionState.getDefault().reset();
        UserInfo.getDefault().reset();
        LoginPrefs.getInstance().clearPrefs();
    }
}
