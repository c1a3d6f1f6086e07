/*
 * Holds decoded drawables in memory up to a byte budget, sizing each entry from its bitmap pixel
 * data. When the LRU policy evicts an entry to stay within budget, the drawable moves into the
 * soft-reference map passed in at construction. The owner of that map can still recover it there
 * until the garbage collector clears it.
 */
package app.image.cache;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 图片文件内存中缓存
 */
public class BitmapLruCache extends LruCache<String, Drawable> {

    /**
     * Shared with the creating cache; it receives evicted drawables under the same string key they
     * had here.
     */
    private ConcurrentHashMap<String, SoftReference<Drawable>> softMap;

    public BitmapLruCache(int maxSize, ConcurrentHashMap<String, SoftReference<Drawable>> softMap) {
        super(maxSize);
        this.softMap = softMap;
    }

    /**
     * Size is row bytes times height; for example, a 100x50 ARGB_8888 bitmap usually has 400 row
     * bytes, giving 20000.
     */
    private static int getBitmapSize(Bitmap bitmap) {
        int size = bitmap.getRowBytes() * bitmap.getHeight();
        Log.d("Bitmap CACHE", "size：" + size);
        return size;
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, Drawable oldValue, Drawable newValue) {
        onEntryEvicted(evicted, key, oldValue, newValue);
    }

    @Override
    protected int sizeOf(String key, Drawable stuff) {
        return getDrawableSize(key, stuff);
    }

    /**
     * An animation counts as the sum of all its frames, each cast to BitmapDrawable. Other
     * drawable types count as a fixed 100000, so they still use up part of the budget.
     */
    protected int getDrawableSize(String key, Drawable stuff) {
        if (stuff instanceof BitmapDrawable) {
            return getBitmapSize(((BitmapDrawable) stuff).getBitmap());
        } else if (stuff instanceof AnimationDrawable) {
            AnimationDrawable ani = (AnimationDrawable) stuff;
            int size = 0;
            for (int i = 0; i < ani.getNumberOfFrames(); i++) {
                size += getBitmapSize(((BitmapDrawable) ani.getFrame(i)).getBitmap());
            }
            return size;
        } else {
            return 100000; //无法确定大小
        }
    }

    /**
     * Calls the base hook first, then keeps only real evictions as soft references. Removals
     * through remove or a replacing put pass evicted as false and are simply dropped.
     */
    protected void onEntryEvicted(boolean evicted, String key, Drawable oldValue, Drawable newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);
        if (evicted && oldValue != null) {
            softMap.put(key, new SoftReference<Drawable>(oldValue));
        }
    }
}
