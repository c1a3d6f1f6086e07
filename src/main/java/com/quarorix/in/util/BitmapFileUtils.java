/*
 * Decodes image files into Bitmaps, optionally downsampled, writes Bitmaps back to disk as PNG or
 * JPEG, and resolves folders under external storage. Each sampled decoder makes two BitmapFactory
 * passes on the same Options: the first, with inJustDecodeBounds set, reads only the dimensions,
 * and the second decodes pixels with the computed inSampleSize. saveJpegToDir creates the folder
 * before handing off to saveJpeg. getOrCreateDir builds its paths on getExternalRoot. In the
 * sampled decoders any exception is printed and turns into a null return.
 */
package com.quarorix.in.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapFileUtils {

    /**
     * Decodes at full resolution with sample size 1 and returns whatever BitmapFactory yields,
     * which is null for a file it cannot decode.
     */
    public static Bitmap decodeFile(String pathName) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        opts.inPurgeable = true;
        opts.inSampleSize = 1;
        return BitmapFactory.decodeFile(pathName, opts);
    }

    public static Bitmap decodeSampledByMax(String pathName, int max) {
        Bitmap photoBmp = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(pathName, options);
            // The sample size is chosen from the longer edge alone.
            int srcMax = Math.max(options.outWidth, options.outHeight);
            if (srcMax <= max) {
                options.inSampleSize = 1;
            }
            if (srcMax > max) {
                // Adding one rounds up so the longer edge lands near or below max: srcMax 3000 and
                // max 1000 give 4, about 750 px. A max of 0 throws ArithmeticException, which the
                // catch turns into null.
                options.inSampleSize = srcMax / max + 1;
            }
            options.inJustDecodeBounds = false;
            photoBmp = BitmapFactory.decodeFile(pathName, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return photoBmp;
    }

    public static Bitmap decodeSampledToBox(String pathName, int boxWidth, int boxHeight) {
        Bitmap photoBmp = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(pathName, options);
            int srcWidth = options.outWidth;
            int srcHeight = options.outHeight;
            // The smaller per-axis ratio keeps the decoded image at least as large as the box on
            // both sides: 4000x3000 into a 1000x1000 box gives min(4, 3) = 3. A zero box dimension
            // throws and yields null.
            int inSampleSize = Math.min(srcWidth/boxWidth, srcHeight/boxHeight);
            // Ratios of 0 or below fall back to 1. They come from an image smaller than the box,
            // or from a failed bounds read that leaves outWidth at -1.
            options.inSampleSize = inSampleSize > 1 ? inSampleSize : 1;
            options.inJustDecodeBounds = false;
            photoBmp = BitmapFactory.decodeFile(pathName, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return photoBmp;
    }

    public static Bitmap decodeSampledByLimit(String pathName, int limit) {
        Bitmap photoBmp = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(pathName, options);
            int srcMax = Math.max(options.outWidth, options.outHeight);
            options.inSampleSize = 1;
            if (srcMax > limit) {
                // Unlike decodeSampledByMax, this truncates, so the longer edge can stay above
                // limit: srcMax 2500 and limit 1000 give 2, about 1250 px.
                options.inSampleSize = srcMax / limit;
            }
            options.inJustDecodeBounds = false;
            photoBmp = BitmapFactory.decodeFile(pathName, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return photoBmp;
    }


    /**
     * The stream is flushed and closed in finally, so the file handle is released however compress
     * ends. A file that cannot be opened is only logged.
     */
    public static void saveAsPng(Bitmap bitmap, String pathName) {
        File file = new File(pathName);
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.flush();
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String getOrCreateDir(String dir) {
        // When storage is not mounted, getExternalRoot returns an empty string, so the path is
        // then dir alone.
        String path = getExternalRoot() + dir;
        // strip a leading "/mnt" from the storage path
        if (path.length() >= 4 && path.substring(0, 4).equals("/mnt")) {
            // replace removes every "/mnt" in the path, not only the leading one.
            path = path.replace("/mnt", "");
        }
        File dirFile = new File(path);
        if (!dirFile.exists()) {
            // The path is returned whether or not mkdirs succeeds.
            dirFile.mkdirs();
        }
        return path;
    }

    public static long saveJpegToDir(Bitmap bitmap, String dir, String fileName) {
        // A null or recycled bitmap cannot be compressed, so 0 is returned as its byte count.
        if (bitmap == null || bitmap.isRecycled()) {
            return (long) 0;
        }

        File dirPath = new File(dir);
        if (!dirPath.exists()) {
            dirPath.mkdirs();
        }
        String fullPath = dir + File.separator + fileName;
        return saveJpeg(bitmap, fullPath);
    }

    public static long saveJpeg(Bitmap bitmap, String filename) {
        File file = new File(filename);
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.flush();
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Returns the written file's size in bytes after close, or 0 if the file does not exist.
        return file.length();
    }
    
    /**
     * Returns the storage root only when its state is MEDIA_MOUNTED, and an empty string
     * otherwise.
     */
    private static String getExternalRoot() {
        File existDir = null;
        String sdCardState = Environment.getExternalStorageState();
        if (sdCardState.equals(Environment.MEDIA_MOUNTED)) {
            existDir = Environment.getExternalStorageDirectory();
        }
        if (existDir != null) {
            return existDir.toString();
        } else {
            return "";
        }
    }

}
