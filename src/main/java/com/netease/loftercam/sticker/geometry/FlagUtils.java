/*
 * Holds a test that is true only when every bit of flag is set in flags; with flags 6, flag 2
 * passes and flag 3 fails.
 */
package com.netease.loftercam.sticker.geometry;

public class FlagUtils {
    public static boolean hasFlag(int flags, int flag) {
        return (flags & flag) == flag;
    }
}
