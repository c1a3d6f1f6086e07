/*
 * Process-wide singleton that remembers string keys for ActivityUtils.TOAST_DURATION, so callers
 * can check isPending to suppress repeated actions. Its Handler binds to the Looper of the thread
 * that first calls getInstance.
 */
package com.quarorix.in.util;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class DebounceGuard {

    private Handler handler = new Handler();
    private List<String> pending = new ArrayList<String>();

    public static DebounceGuard instance;

    private DebounceGuard() {}

    public static DebounceGuard getInstance() {
        if (instance == null) {
            instance = new DebounceGuard();
        }
        return instance;
    }

    // keeps the key pending until the delayed removal runs
    public void addTemporary(final String key) {
        pending.add(key);
        // Adding a key twice stores two entries, and each delayed removal drops one. If
        // postDelayed fails, every key is cleared so that none stays pending forever.
        if (!handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pending.remove(key);
                handler.removeCallbacks(this);
            }
        }, ActivityUtils.TOAST_DURATION)) {
            pending.clear();
        }
    }

    public boolean isPending(String key) {
        return pending.contains(key);
    }
}
