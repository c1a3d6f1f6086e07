/*
 * Provides one process-wide in-memory cache of drawables keyed by URL plus requested size, with a
 * large variant marked by an extra x40 suffix. A lookup checks the LRU cache first. It then checks
 * the soft-reference map that collects the LRU cache's evictions, and moves a still-live soft
 * entry back into the LRU cache. Calls on the LRU cache are serialized by locking on it, while the
 * concurrent soft map is used without that lock.
 */
package app.image.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 面向使用者的，为指定的url缓存一个bitmap
 */
public class BitmapMemoryCache {

    private static BitmapMemoryCache instance;
    /**
     * Static, but assigned by the constructor, which runs only once through getInstance, so one
     * map is shared with the single LRU cache.
     */
    private static ConcurrentHashMap<String, SoftReference<Drawable>> softCache;
    private BitmapLruCache lruCache;

    private BitmapMemoryCache(Context context) {
        final String TAG = "ImageMemoryCache";
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE
        );
        int memoryClass = activityManager.getMemoryClass();
        // The budget is one eighth of the app's memory class, in bytes; for example, a memory
        // class of 64 gives 64*1048576/8 = 8388608 bytes.
        int size = memoryClass * 1048576 / 8;
        Log.v(TAG, "BitmapLRUCache大小(字节)：" + size);
        // Only the map's initial capacity; it does not cap how many soft entries are kept.
        int softSize = 10;
        softCache = new ConcurrentHashMap<String, SoftReference<Drawable>>(softSize);
        lruCache = new BitmapLruCache(size, softCache);
    }

    public static synchronized BitmapMemoryCache getInstance(Context context) {
        if (instance == null) {
            instance = new BitmapMemoryCache(context);
        }
        return instance;
    }

    public void removeBitmap(String url, int width, int height, boolean large) {
        // The key form is url;size=WxH, with x40 added when large, matching the keys that
        // putBitmap builds.
        url += ";size=" + width + "x" + height;
        if (large) {
            url += "x40";
        }

        synchronized (lruCache) {
            lruCache.remove(url);
        }
    }

    /**
     * Tries the exact-size key first and falls back to the x40 variant only when large is true.
     * For example, url a at 80x60 tries a;size=80x60 and then a;size=80x60x40.
     */
    public Drawable getBitmap(String url, int width, int height, boolean large) {
        url += ";size=" + width + "x" + height;
        Drawable result = getFromCache(url);
        if (result == null) {
            if (large) {
                url += "x40";
                result = getFromCache(url);
            }
        }
        return result;
    }

    private Drawable getFromCache(String key) {

        Drawable result;
        synchronized (lruCache) {
            result = lruCache.get(key);
            if (result != null) {
                return result;
            }
        }

        // This soft-map step runs outside the lock. A live drawable is put back into the LRU cache
        // and removed from the soft map, and a cleared reference is removed as well.
        SoftReference<Drawable> softCacheRef = softCache.get(key);
        if (softCacheRef != null) {
            result = softCacheRef.get();
            if (result != null) {
                lruCache.put(key, result);
                softCache.remove(key);
                return result;
            } else {
                softCache.remove(key);
            }
        }
        return null;
    }

    public void putBitmap(String url, Drawable bitmap, int width, int height, boolean large) {
        url += ";size=" + width + "x" + height;
        if (large) {
            url += "x40";
        }
        if (bitmap != null) {
            synchronized (lruCache) {
                lruCache.put(url, bitmap);
            }
        }
    }
}
