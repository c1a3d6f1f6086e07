/*
 * Bridges a platform Animator's lifecycle callbacks to this library's Listener type. The
 * constructor registers one platform listener, and each of its callbacks fans out to every
 * registered Listener with the wrapper as argument. Subclasses supply the concrete animator
 * through the constructor; duration, start and cancel pass straight through.
 */
package app.lib.main.animation.animator;

import android.animation.Animator;

import java.util.ArrayList;
import java.util.List;

/**
 * An animation over time (backed by a platform Animator) that tells its listeners when it starts,
 * ends, is cancelled or repeats.
 */
public abstract class AnimatorBase {

    public interface Listener {
        void onStart(AnimatorBase animator);

        void onEnd(AnimatorBase animator);

        void onCancel(AnimatorBase animator);

        void onRepeat(AnimatorBase animator);
    }

    protected final Animator animator;
    private final List<Listener> listeners = new ArrayList<>();

    protected AnimatorBase(Animator animator) {
        this.animator = animator;
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Iterates over a copy, so a listener may add listeners or call removeAllListeners
                // during the callback without a ConcurrentModificationException; the change takes
                // effect from the next callback.
                for (Listener listener : new ArrayList<>(listeners)) {
                    listener.onStart(AnimatorBase.this);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                for (Listener listener : new ArrayList<>(listeners)) {
                    listener.onEnd(AnimatorBase.this);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                for (Listener listener : new ArrayList<>(listeners)) {
                    listener.onCancel(AnimatorBase.this);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                for (Listener listener : new ArrayList<>(listeners)) {
                    listener.onRepeat(AnimatorBase.this);
                }
            }
        });
    }

    public void setDuration(int duration) {
        animator.setDuration(duration);
    }

    public void start() {
        animator.start();
    }

    public void cancel() {
        animator.cancel();
    }

    /**
     * Duplicates are kept, so adding the same listener twice makes it get each callback twice.
     */
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeAllListeners() {
        listeners.clear();
    }
}
