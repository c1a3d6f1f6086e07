/*
 * Plane geometry helpers for x/y points: distances, and angles from atan2 that are either snapped
 * to a step in radians or converted to degrees and wrapped.
 */
package com.netease.loftercam.sticker.geometry;

public class GeometryUtils {

    public static double angleBetween(float[] p1, float[] p2) {
        return angleWithStep(p1[0], p1[1], p2[0], p2[1], 0);
    }

    public static double distanceBetween(float[] p1, float[] p2) {
        return distance(p1[0], p1[1], p2[0], p2[1]);
    }

    public static double angleWithStep(float x1, float y1, float x2, float y2, float anglePerStep) {
        double angle = 0;
        if (x1 != x2 || y1 != y2) {
            // atan2 takes the x difference first, so the angle is measured from the y axis; equal
            // points skip this and give 0.
            angle = Math.atan2(x1 - x2, y1 - y2);
            if (anglePerStep > 0.0f) {
                // With a positive step the angle stays in radians, rounded to the nearest multiple
                // of the step.
                angle = Math.round(angle / (double) anglePerStep) * anglePerStep;
            } else {
                angle = GeometryUtils.normalizeDegrees(GeometryUtils.toDegrees(angle));
            }
        }
        return angle;
    }

    public static double distance(float x1, float y1, float x2, float y2) {
        return Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
    }

    public static double normalizeDegrees(double degrees) {
        if (degrees < 0.0f) {
            // For example, -90 % -360 is -90, and adding 360 gives 270; 450 goes through the else
            // branch and gives 90.
            degrees = degrees % -360 + 360;
        } else {
            degrees = degrees % 360;
        }
        return degrees;
    }

    public static double toDegrees(double radians) {
        // The constant is 180/π.
        return 57.29577951308232 * radians;
    }

}
