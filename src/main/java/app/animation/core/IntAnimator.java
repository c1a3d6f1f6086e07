/*
 * Wraps a platform ValueAnimator. ofInt builds it, setDuration and addUpdateListener configure it,
 * and start, isRunning and cancel pass straight through. Listeners receive this wrapper rather
 * than the platform animator, so they read the current value through getAnimatedValue.
 */
package app.animation.core;

import android.animation.ValueAnimator;

/**
 * Runs an int from a start to an end value over the duration and reports every step.
 */
public class IntAnimator {

    public interface UpdateListener {
        void onUpdate(IntAnimator animation);
    }

    private final ValueAnimator animator;

    private IntAnimator(ValueAnimator animator) {
        this.animator = animator;
    }

    public static IntAnimator ofInt(int from, int to) {
        return new IntAnimator(ValueAnimator.ofInt(from, to));
    }

    public void setDuration(int duration) {
        animator.setDuration(duration);
    }

    public void addUpdateListener(final UpdateListener listener) {
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each platform frame callback is forwarded with the wrapper itself, so a listener
                // never touches the inner ValueAnimator.
                listener.onUpdate(IntAnimator.this);
            }
        });
    }

    /**
     * The current Integer value.
     */
    public Object getAnimatedValue() {
        return animator.getAnimatedValue();
    }

    public void start() {
        animator.start();
    }

    public boolean isRunning() {
        return animator.isRunning();
    }

    public void cancel() {
        animator.cancel();
    }
}
