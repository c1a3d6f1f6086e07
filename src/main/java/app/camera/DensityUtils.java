package app.camera;

import android.content.Context;
import android.widget.TextView;

/**
 * Converts dp to pixels, reads the screen width and gives text views the app font.
 */
public class DensityUtils {

    /**
     * Rounds to the nearest pixel, e.g. 10 dp on a density of 1.5 gives 15 px.
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return ScreenUtils.getScreenWidth(context);
    }

    /**
     * Sets the app font (assets/fonts/tiny0ypK6U.ttf) on each view; null entries are skipped.
     */
    public static void styleViews(Context context, TextView[] views) {
        for (TextView view : views) {
            if (view != null) {
                ExifUtils.applyAssetTypeface(context, "fonts/tiny0ypK6U.ttf", view);
            }
        }
    }
}
