/*
 * Nickname provider that SessionState.getInstance queries when it is given a non-null one.
 */
package com.netease.loftercam.activity.session.info;

public class NicknameSource {
    public String getNickname() {
        throw new NullPointerException();
    }
}
