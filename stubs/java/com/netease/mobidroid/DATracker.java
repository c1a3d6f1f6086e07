// Stand-in for the analytics SDK's DATracker (com.netease.mobidroid, which no registry serves): a plain
// stand-in that writes each event to the log and sends nothing.
package com.netease.mobidroid;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class DATracker {

    private static final String TAG = "DATracker";
    private static final DATracker instance = new DATracker();

    public static void enableTracker(Context context, String appKey, String appVersion, String channel) {
        Log.v(TAG, "enabled, version " + appVersion + ", channel " + channel);
    }

    public static DATracker getInstance() {
        return instance;
    }

    /** No user is signed in to the tracker. */
    public String getUserId() {
        return null;
    }

    public void trackEvent(String eventId) {
        Log.v(TAG, eventId);
    }

    public void trackEvent(String eventId, String category, String label) {
        Log.v(TAG, eventId + " " + category + " " + label);
    }

    public void trackEvent(String eventId, Map<String, String> attributes) {
        Log.v(TAG, eventId + " " + attributes);
    }

    public void trackEvent(String eventId, int costTime, double latitude, double longitude, String category,
            String label, Map<String, String> attributes, boolean mustInSession) {
        Log.v(TAG, eventId + " " + category + " " + label + " " + attributes);
    }

    public void trackH5Event(String message) {
        Log.v(TAG, message);
    }

    public void close() {
    }

    public void resume() {
    }
}
