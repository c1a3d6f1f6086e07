package app.crop;

import android.graphics.RectF;

/**
 * Holds the listener type an ImageViewTouch reports its display rect to after each matrix change.
 */
public class MatrixChangeHelper {

    public interface MatrixChangeListener {
        void onMatrixChanged(RectF displayRect);
    }
}
