/*
 * Sets a view's vertical translation, using the TransformAnimation emulation below Honeycomb and
 * the view's own setTranslationY on later platforms.
 */
package app.animation.transform;

import android.view.View;

public final class TranslationCompat {
    public static void setTranslationY(final View view, final float value) {
        if (TransformAnimation.isPreHoneycomb) {
            TransformAnimation.getInstance(view).setTranslationY(value);
        } else {
            LegacyTranslation.setTranslationY(view, value);
        }
    }

    /**
     * Kept in a nested class so the direct call to View.setTranslationY sits only in code that
     * runs on Honeycomb and later.
     */
    private static final class LegacyTranslation{
        static void setTranslationY(final View view, final float value) {
            view.setTranslationY(value);
        }
    }
}
