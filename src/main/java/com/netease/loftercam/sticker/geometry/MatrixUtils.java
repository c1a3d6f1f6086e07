/*
 * Maps one or two points in place through a Matrix, using only its scale and translation entries.
 */
package com.netease.loftercam.sticker.geometry;

import android.graphics.Matrix;

public class MatrixUtils {
    public static void mapPoints(Matrix matrix, float[] points) {
        float[] values = new float[]{
                0, 0, 0,
                0, 0, 0,
                0, 0, 0
        };
        matrix.getValues(values);
        // Indices 0 and 2 are x scale and x translation, and 4 and 5 are y scale and y
        // translation; with scale 2 and translate 10, x 3 maps to 16.
        points[0] = points[0] * values[0] + values[2];
        points[1] = points[1] * values[4] + values[5];
        // A length of 4 holds two x,y pairs; any other length maps only the first pair.
        if (points.length == 4) {
            points[2] = points[2] * values[0] + values[2];
            points[3] = points[3] * values[4] + values[5];
        }
    }
}
