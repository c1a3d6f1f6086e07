package com.quarorix.in.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes an image file at a fixed sample size (1 full size, 2 half size).
 */
public class BitmapFileDecoder {

    public static Bitmap decodeFile(String path, int sampleSize) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, opts);
    }
}
