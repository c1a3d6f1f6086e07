package com.netease.loftercam.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.camera.BitmapUtils;


/**
 * Pass-through filter, the base of every filter a GPUImageView chains. Filters work on the ARGB
 * pixels of a bitmap, so a chain runs the same on any thread, with or without a GL surface.
 */
public class GPUImageFilter {

    public GPUImageFilter() {
    }

    /**
     * Returns a new bitmap with this filter applied; the source is left as it is.
     */
    public Bitmap apply(Context context, Bitmap source) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        filterPixels(context, pixels, w, h);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * Changes the pixels in place. The pass-through filter leaves them as they are.
     */
    protected void filterPixels(Context context, int[] pixels, int width, int height) {
    }

    protected static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    /**
     * Opens a table or texture by path: "/assets/<name>" is read from the app's assets, any other
     * path from the file system. Null when it cannot be read.
     */
    protected static Bitmap loadBitmap(Context context, String path) {
        if (path == null) {
            return null;
        }
        if (path.startsWith("/assets/")) {
            return BitmapUtils.loadAssetBitmap(context, path.substring("/assets/".length()));
        }
        return BitmapFactory.decodeFile(path);
    }
}
