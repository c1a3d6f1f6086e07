/*
 * Stores downloaded images as files in an external cache directory, naming each file from an MD5
 * of the URL plus requested size, and decodes them back into bitmaps sized for screen density.
 * Files are written to a temporary file and renamed into place. They are decoded with sampling
 * that keeps the pixel count near a budget, and touched on each successful load so their
 * modification time records last use. A background thread started by the constructor trims the
 * directory, deleting the oldest files when thresholds measured in units of maxCacheSize are
 * crossed. A cached file that fails to decode is deleted when loaded.
 */
package app.image.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.widget.TextView;

import app.http.ImageDownloader;
import app.http.ResultListener;

import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.util.ActivityUtils;
import com.quarorix.in.util.BitmapFileUtils;
import com.quarorix.in.util.Md5Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 图片文件缓存
 */
public class ImageFileCache {

    private static ImageFileCache instance;
    private Context context;
    private boolean cleanupStarted = false;
    /**
     * One megabyte. It serves as the unit for free-space counts and the directory-size limit, and
     * as the pixel budget when sampling decodes.
     */
    private int maxCacheSize = 1 * 1024 * 1024;
    /**
     * Display density, used to turn requested widths and heights into pixel sizes.
     */
    private float density;

    /**
     * Runs once, when the singleton is created. The trim thread deletes about 40% of the files,
     * oldest first, but only when trimCache finds that a size or free-space threshold has been
     * crossed.
     */
    private ImageFileCache(Context context) {
        this.context = context;
        density = context.getResources().getDisplayMetrics().density;
        //是否已经启动文件缓存清理线程
        if (!cleanupStarted) {
            cleanupStarted = true;
            new Thread() {
                @Override
                public void run() {
                    trimCache(BitmapFileUtils.getOrCreateDir("/example/photoapp/cache/"), 0.4f);
                }
            }.start();
        }
    }

    /**
     * Reads the bounds first, then samples so the pixel count fits about (width*density) squared,
     * then stretches the result to exactly width by height in density pixels. For example, width
     * 100 at density 2 gives a budget of 40000 pixels.
     */
    public Bitmap loadResourceBitmap(int resId, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        int sample = (int) Math.pow((double) width * density, 2);
        options.inSampleSize = calculateInSampleSize(options, sample);
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        Bitmap temp = BitmapFactory.decodeResource(context.getResources(), resId, options);
        temp = scaleBitmap(temp, width, height);
        return temp;
    }

    public synchronized static ImageFileCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageFileCache(context);
        }
        return instance;
    }

    /**
     * Wraps loadResourceBitmap and returns null on any exception instead of throwing.
     */
    public Drawable loadResourceDrawable(int resId, int width, int height) {
        Drawable drawable;
        try {
            Bitmap bitmap = loadResourceBitmap(resId, width, height);
            if (bitmap != null) {
                drawable = new BitmapDrawable(bitmap);
            } else {
                drawable = null;
            }
        } catch (Exception e) {
            drawable = null;
            Log.e("ImageFileCache", "e: " + e);
        }
        return drawable;
    }

    /**
     * Draws the source into a new filtered ARGB_8888 bitmap of width*density by height*density.
     * Each axis is stretched on its own, so the aspect ratio can change. Returns null for a null
     * or recycled source.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap != null && !bitmap.isRecycled()) {
            // The compound assignment truncates to int; for example, 75 at density 1.5 gives 112.
            width *= density;
            height *= density;

            Bitmap temp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(temp);
            c.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            Matrix m = new Matrix();

            float sx = (float) width / bitmap.getWidth();
            float sy = (float) height / bitmap.getHeight();
            m.postScale(sx, sy);
            c.drawBitmap(bitmap, m, null);
            c.save(Canvas.ALL_SAVE_FLAG);
            c.restore();

            return temp;
        } else {
            return null;
        }
    }

    /**
     * With no network, useSmall is forced on. The x40 file is chosen only if the full-size file is
     * absent and the image is not a GIF. The returned file may not exist.
     */
    public File getCacheFile(String url, int width, int height, boolean useSmall, boolean isGif) {
        url += ";size=" + width + "x" + height;
        File file = new File(BitmapFileUtils.getOrCreateDir("/example/photoapp/cache/") + getCacheFileName(url));
        if (!ActivityUtils.isNetworkAvailable(QuarorixInApplication.getInstance()
                .getApplication()
        )) {
            useSmall = true;
        }

        if (!file.exists() && useSmall && !isGif) {
            url += "x40";
            file = new File(BitmapFileUtils.getOrCreateDir("/example/photoapp/cache/") + getCacheFileName(url));
        }

        return file;
    }

    /**
     * Returns null when the file is missing. A GIF requested with width 0 is also left undecoded
     * and returns null. A successful load touches the file to mark recent use. A null result,
     * exception or OutOfMemoryError while decoding deletes the file so it is not read again.
     */
    public Drawable loadDrawable(String url, int width, int height,
                                 boolean useSmall, boolean withScale) {
        boolean isGif = url.endsWith(".gif");
        File file = getCacheFile(url, width, height, useSmall, isGif);
        Drawable drawable = null;
        boolean fileExist = false;

        boolean success = true;

        try {
            if (file.exists()) {
                fileExist = true;
                if (!isGif || width != 0) {
                    Bitmap bitmap;
                    try {
                        bitmap = decodeBitmap(file.getPath(), width, withScale);
                        if (bitmap != null) {
                            drawable = new BitmapDrawable(bitmap);
                        } else {
                            success = false;
                        }
                    } catch (Exception e) {
                        success = false;
                        e.printStackTrace();
                    } catch (OutOfMemoryError e1) {
                        success = false;
                        e1.printStackTrace();
                        System.gc();
                    }
                }
            }
        } finally {
            if (fileExist) {
                if (success) {
                    touchFile(file);
                } else {
                    file.delete();
                }
            }
        }

        return drawable;
    }

    /**
     * Returns whether the cached file exists, updating its modification time when it does.
     */
    public boolean touchCachedFile(String url, int width, int height, boolean useSmall) {
        File f = getCacheFile(url, width, height, useSmall, url.endsWith(".gif"));
        if (f.exists()) {
            touchFile(f);
            return true;
        }
        return false;
    }

    /**
     * Refuses to save when fewer than ten maxCacheSize units of free space remain. The stream is
     * copied into a temp file in the cache directory, which is then renamed to the final name. The
     * result is the final file's URI; failing that, the temp file's URI if it still exists;
     * otherwise null.
     */
    public Uri saveStreamToCache(InputStream inputStream, String url, int width, int height, boolean useSmall, final TextView tv, long totalLength, ResultListener listener, ImageDownloader.ImageCallbackAdapter callbackAdapter) {
        if (inputStream == null) {
            return null;
        }

        int count = getAvailableCacheCount();
        if (10 > count) {
            return null;
        }

        boolean isGif = url.endsWith(".gif");
        String key = url + ";size=" + width + "x" + height;
        if (useSmall && !isGif) {
            key += "x40";
        }

        String filename = getCacheFileName(key);

        String dir = BitmapFileUtils.getOrCreateDir("/example/photoapp/cache/");
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        File tmpFile = new File(dir + filename);
        File file = new File(dir + filename);

        boolean success = false;
        OutputStream outputStream = null;
        try {
            tmpFile = File.createTempFile(filename, null, dirFile);
            outputStream = new FileOutputStream(tmpFile);

            int bytesRead = 0;
            // A progress report fires each time more than one hundredth of totalLength has arrived
            // since the last one. For example, totalLength 50000 gives a step of 500 bytes, and
            // 600 bytes read so far reports 600*100/50000 = 1 percent.
            long count2 = totalLength / 100;
            byte[] buffer = new byte[1024];
            int tempCount = 0;
            int totalCount = 0;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
                if (tv != null || (listener != null && callbackAdapter != null)) {
                    totalCount += bytesRead;
                    tempCount += bytesRead;
                    if (tempCount > count2) {
                        final long percent = totalCount * 100 / totalLength;
                        if (listener != null && callbackAdapter != null) {
                            listener.onResult(3, percent, url, callbackAdapter);
                        }

                        if (tv != null) {
                            // Posted so that the text change runs on the view's UI thread rather
                            // than the thread doing the copy.
                            tv.post(new Runnable() {
                                @Override
                                public void run() {
                                    tv.setText(percent + "%");
                                }
                            });
                        }
                        tempCount = 0;
                    }
                }
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();

            // Renaming only after the stream has been fully written and closed means the final
            // name appears only with complete content.
            success = tmpFile.renameTo(file);
        } catch (FileNotFoundException ignore) {
            Log.e("ImageFileCache", "FileNotFoundException");
        } catch (IOException ignoreEx) {
            Log.e("ImageFileCache", "IOException");
            if (!tmpFile.equals(file)) {
                tmpFile.delete();
            }
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignore) {
                }
            }
            try {
                inputStream.close();
            } catch (IOException ignore) {
            }
        }

        // After a successful rename the final file is returned if present. After a failure the
        // temp file is kept only if it still exists.
        if (success) {
            if (file.exists()) {
                tmpFile = file;
            } else {
                tmpFile = null;
            }
        } else if (tmpFile == null || !tmpFile.exists()) {
            tmpFile = null;
        }

        if (tmpFile != null) {
            return Uri.fromFile(tmpFile);
        } else {
            return null;
        }
    }

    /**
     * 功能：清除缓存
     *
     * @param dirPath        目录路径
     * @param acceptThePorpo 清除文件比例
     */
    private boolean trimCache(String dirPath, float acceptThePorpo) {
        // Returns true at once for an empty or unlistable directory.
        File dir = new File(dirPath);
        File[] files = dir.listFiles();
        if (files == null || files.length == 0) {
            return true;
        }

        // Returns false without deleting anything when external storage is not mounted.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return false;
        }
        int i;
        int dirSize = 0;
        // Only names containing .cach add to the measured directory size.
        for (i = 0; i < files.length; i++) {
            String filename = files[i].getName();
            if (filename.contains(".cach"))
                dirSize += files[i].length();
        }

        int cleanCount;
        // A proportion of exactly 1 clears all cache files without sorting. Otherwise trimming
        // happens only when cache files exceed 100 units (100 MB) or free space is under ten
        // units. In that case the oldest files go first; for example, 0.4 of 50 files gives 21.
        if (acceptThePorpo == 1.0f) {
            cleanCount = files.length;
        } else {
            int count = getAvailableCacheCount();

            if (dirSize > maxCacheSize * 100 || 10 > count) {
                cleanCount = (int) (acceptThePorpo * files.length + 1);
                try {
                    // An ascending lastModified sort puts the least recently touched files first.
                    // An IllegalArgumentException from the sort is swallowed, leaving the files in
                    // listing order.
                    Arrays.sort(files, new FileTimeComparator());
                } catch (IllegalArgumentException ignore) {
                }
            } else {
                cleanCount = 0;
            }
        }
        Log.i("ImageFileCache", "清理缓存文件:" + cleanCount);
        // Files whose names lack .cach are skipped, but they still use up one of the cleanCount
        // slots.
        for (i = 0; i < cleanCount; i++) {
            String filename = files[i].getName();
            if (filename.contains(".cach"))
                files[i].delete();
        }

        // Returns false when 100 or fewer units of free space remain after a partial trim,
        // otherwise true.
        int count = getAvailableCacheCount();
        if (100 >= count && acceptThePorpo != 1.0f) {
            return false;
        }
        return true;
    }

    public void touchFile(File file) {
        file.setLastModified(System.currentTimeMillis());
    }

    /**
     * Orders files oldest first by modification time.
     */
    private class FileTimeComparator implements Comparator {
        public int compare(Object arg0, Object arg1) {
            return compareByModified((File) arg0, (File) arg1);
        }

        public int compareByModified(File f1, File f2) {
            if (f1.lastModified() > f2.lastModified())
                return 1;
            else if (f1.lastModified() == f2.lastModified())
                return 0;
            else
                return -1;
        }
    }

    /**
     * Reports free external storage in whole maxCacheSize units; for example, 2.5 GB free gives
     * about 2560. Any failure counts as 0, which callers treat as no room.
     */
    private int getAvailableCacheCount() {
        try {
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory()
                    .getPath());
            double availableBlocks = statFs.getAvailableBlocks();
            double blockSize = statFs.getBlockSize();
            return (int) (availableBlocks * blockSize / maxCacheSize);
        } catch (Exception e) {
            return (int) 0d;
        }
    }

    /**
     * The same key always yields the same file name, so saving and lookup find the same file when
     * both build the key the same way.
     */
    public static String getCacheFileName(String url) {
        return Md5Utils.md5(url) + ".cach";
    }

    public Bitmap loadBitmap(final String path, int width) {
        return decodeBitmap(path, width, true);
    }

    /**
     * The pixel budget is 4 units (4194304 pixels) on API 11 and above, 1.5 units below that, or 1
     * unit whenever a width is given. requestHeight is the image height scaled to width*density
     * pixels. When it exceeds ImageDownloader.defaultMaxSize and withScale is set, the decoded
     * bitmap is cropped from the top to a proportional height, and the uncropped bitmap is
     * recycled.
     */
    public Bitmap decodeBitmap(final String path, int width, boolean withScale) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        double requestHeight = (double) options.outHeight / options.outWidth * width * density;
        int sample = (int) (Build.VERSION.SDK_INT >= 11 ? maxCacheSize * 4f
                : maxCacheSize * 1.5f);
        if (width != 0) {
            sample = maxCacheSize;
        }

        options.inSampleSize = calculateInSampleSize(options, sample);
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;

        Bitmap temp = null;
        Bitmap temp2 = temp = BitmapFactory.decodeFile(path, options);
        if (width != 0 && temp != null && requestHeight > ImageDownloader.defaultMaxSize) {
            if (withScale) {
                // Keeps the share of rows that fits the maximum, capped at 2048. For example,
                // decoded height 4000, requestHeight 8000 and a maximum of 4000 give 2000.
                int h2 = (int) (ImageDownloader.defaultMaxSize * temp.getHeight() / requestHeight);
                if (h2 > 2048) {
                    h2 = 2048;
                }
                temp = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), h2);
                temp2.recycle();
                temp2 = null;
            }
        }

        return temp;
    }

    /**
     * The side factor is the square root of pixels over budget, rounded up. It is then rounded to
     * a power of two up to 8, and to a multiple of 8 beyond that. For example, 4000x3000 against
     * 1048576 gives ceil(sqrt(11.44)) = 4, while a factor of 10 becomes 16. A budget of -1 turns
     * sampling off.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options,
                                             int maxSizeFits) {
        double width = options.outWidth;
        double height = options.outHeight;
        int nSamplingHorizontal = (maxSizeFits == -1 ? 1 : (int) Math
                .ceil(Math.sqrt(width * height / (double) maxSizeFits)));
        int powerOf2;
        if (nSamplingHorizontal <= 8) {
            powerOf2 = 1;
            while (powerOf2 < nSamplingHorizontal) {
                powerOf2 = powerOf2 << 1;
            }
        } else {
            powerOf2 = (nSamplingHorizontal + 7) / 8 * 8;
        }
        return powerOf2;
    }

}
