package app.lib.main.animation.animator;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Animates one float property of a view (for example "translationY") to the given values.
 */
public class PropertyAnimator extends AnimatorBase {

    private PropertyAnimator(ObjectAnimator animator) {
        super(animator);
    }

    public static PropertyAnimator ofFloat(View target, String property, float[] values) {
        return new PropertyAnimator(ObjectAnimator.ofFloat(target, property, values));
    }
}
