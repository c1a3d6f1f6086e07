/*
 * Helpers for drawing views on top of an activity. createOverlay adds a full-size LinearLayout to
 * the window's decor view, addViewAt places a view in a parent at pixel offsets set as margins,
 * and captureView snapshots a view's drawing into a new ImageView.
 */
package app.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ViewUtils {

    public static View addViewAt(ViewGroup parent, View view, int[] posArray) {
        int x = posArray[0];
        int y = posArray[1];
        // The offsets take effect as margins in a LinearLayout parent, such as the overlay from
        // createOverlay.
        parent.addView(view);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = x;
        params.topMargin = y;
        view.setLayoutParams(params);
        return view;
    }

    public static ViewGroup createOverlay(Activity activity){
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        LinearLayout overlay = new LinearLayout(activity);
        overlay.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        decorView.addView(overlay);
        return overlay;
    }

    public static ImageView captureView(Activity activity,View v) {
        // Clearing the cache first makes the snapshot match the current drawing. The bitmap is
        // copied before the cache is disabled because disabling it releases the cache.
        v.destroyDrawingCache();
        v.setDrawingCacheEnabled(true);
        Bitmap b = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);
        ImageView iv = new ImageView(activity);
        iv.setImageBitmap(b);
        return iv;
    }
}
