/*
 * User-name provider that UserInfo.getInstance queries when it is given a non-null one.
 */
package com.netease.loftercam.activity.session.info;

public class UserNameSource {
    public String getUserName() {
        throw new NullPointerException();
    }
}
