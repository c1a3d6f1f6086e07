/*
 * Interface for easing curves that map elapsed time over a duration onto a value.
 */
package com.netease.loftercam.sticker.easing;

public interface EasingFunction {
    public double easeOut(double time, double start, double end, double duration);
    public double easeInOut(double time, double start, double end, double duration);
}
