/*
 * Rotates a view about the Y axis around a given center while moving it along the camera's depth
 * axis, giving a 3D flip. Each frame interpolates the angle from fromDegrees to toDegrees, builds
 * the matrix with a Camera, and shifts it so the rotation pivots at the given center.
 */
package com.quarorix.in.view.CalendarView;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {

    private final float fromDegrees;
    private final float toDegrees;
    private final float centerX;
    private final float centerY;
    private final float fromDepth;
    private final float toDepth;
    private final boolean reverse;
    private Camera camera;

    public FlipAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float fromDepth, float toDepth, boolean reverse) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.fromDepth = fromDepth;
        this.toDepth = toDepth;
        this.reverse = reverse;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // For example, 0 to 90 degrees at interpolated time 0.5 gives 45.
        final float degrees = this.fromDegrees + ((this.toDegrees - this.fromDegrees) * interpolatedTime);
        final float centerX = this.centerX;
        final float centerY = this.centerY;
        final Camera camera = this.camera;
        final Matrix matrix = t.getMatrix();
        camera.save();
        // With reverse the depth goes from fromDepth to toDepth; without it, it starts at toDepth
        // and ends at fromDepth.
        if (reverse) {
            camera.translate(0, 0, this.fromDepth + ((this.toDepth - this.fromDepth) * interpolatedTime));
        } else {
            camera.translate(0, 0, this.fromDepth + ((this.toDepth - this.fromDepth) * (1 - interpolatedTime)));
        }
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // The camera is created here, so the framework's initialize call must come before any
        // transformation.
        camera = new Camera();
    }
}
