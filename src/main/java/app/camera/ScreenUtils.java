/*
 * Reads pixel width and height from the context's display metrics and hands dp conversion to
 * DensityUtils, which rounds to the nearest pixel.
 */
package app.camera;

import android.content.Context;

/**
 * Screen size in pixels of the current display metrics.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dpToPx(Context context, float dp) {
        return DensityUtils.dpToPx(context, dp);
    }
}
