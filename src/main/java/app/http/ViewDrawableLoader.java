package app.http;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.widget.TextView;

import app.image.cache.ImageFileCache;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The network step of ImageDownloader: fetches the image at key (the url rewritten for the
 * wanted size), writes it into the disk cache under url and size, reporting progress to the
 * listener and the TextView, and answers it decoded from there (null on any failure).
 */
public class ViewDrawableLoader {
    private static ViewDrawableLoader instance;
    private ImageFileCache diskCache;

    private ViewDrawableLoader(Context context) {
        diskCache = ImageFileCache.getInstance(context);
    }

    public static synchronized ViewDrawableLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ViewDrawableLoader(context);
        }
        return instance;
    }

    /**
     * remote is the downloader's save flag (the disk cache's small variant), scrolling its
     * use-cache flag (decode with scaling).
     */
    public Drawable loadDrawable(String key, String url, int width, int height, boolean remote, boolean scrolling,
                                 TextView view, ResultListener listener, ImageDownloader.ImageCallbackAdapter callback) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(key).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            Uri saved = diskCache.saveStreamToCache(conn.getInputStream(), url, width, height, remote, view,
                    conn.getContentLength(), listener, callback);
            if (saved == null) {
                return null;
            }
            return diskCache.loadDrawable(url, width, height, remote, scrolling);
        } catch (IOException e) {
            Log.e("ViewDrawableLoader", "loadDrawable: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
