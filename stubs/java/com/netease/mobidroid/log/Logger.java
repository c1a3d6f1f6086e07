// Stand-in for the analytics SDK's log.Logger (com.netease.mobidroid, which no registry serves):
// writes to the platform log.
package com.netease.mobidroid.log;

import android.util.Log;

public class Logger {

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
