package com.quarorix.in.entity;

import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.sdk.Config;

import java.util.List;

/**
 * The visitor of the print shop: the buyer id and token the host put in the SDK config, and the
 * cookies the server set during this run.
 */
public class VisitorInfo {
    private static VisitorInfo instance;

    private String userId;
    private String userToken;
    private List<String> cookies;

    /**
     * Made once per process from the SDK config (when there is one).
     */
    public static synchronized VisitorInfo getInstance() {
        if (instance == null) {
            instance = new VisitorInfo();
            Config config = QuarorixInApplication.getInstance().getConfig2();
            if (config != null) {
                instance.userId = config.getUserId();
                instance.userToken = config.getUserToken();
            }
        }
        return instance;
    }

    public static boolean isNull() {
        return instance == null;
    }

    public static List<String> getCookies() {
        return instance == null ? null : instance.cookies;
    }

    public static void setCookies(List<String> cookies) {
        getInstance().cookies = cookies;
    }

    public static String getUserToken() {
        return instance == null ? null : instance.userToken;
    }

    public static void setUserToken(String userToken) {
        getInstance().userToken = userToken;
    }

    public static String getUserId() {
        return instance == null ? null : instance.userId;
    }
}
