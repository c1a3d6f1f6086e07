// Stand-in for the upload SDK's LogUtil (com.netease.cloud.nos.android, which no registry serves):
// the SDK's log messages go to the platform log at and above the level set (android.util.Log levels).
package com.netease.cloud.nos.android.utils;

import android.util.Log;

public class LogUtil {

    private static volatile int level = Log.INFO;

    public static void setLevel(int level) {
        LogUtil.level = level;
    }

    public static void d(String tag, String message) {
        if (level <= Log.DEBUG) {
            Log.d(tag, message);
        }
    }
}
