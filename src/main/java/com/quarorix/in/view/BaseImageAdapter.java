/*
 * Binds an ImageViewHolder's ImageView to the image named by holder.url, for list adapters built
 * on BaseAdapter. bindHolder first sizes the view, then returns early when the same url already
 * shows a bitmap. On a memory-cache hit it applies the image at once; otherwise it starts an
 * asynchronous load, a thumbnail load for paths that start with a slash and a flagged download for
 * anything else. The callbacks for those loads drop any result whose url no longer matches the
 * holder, because views are reused, and each reports the adapter-wide scrolling flag as its
 * cancelled state.
 */
package com.quarorix.in.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.resources.AnimRes;
import app.resources.ColorRes;
import app.resources.DrawableRes;
import app.http.ImageDownloader;
import app.roundimage.RoundedBitmapDrawable;

import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.util.ActivityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Takes the shared downloader, the default decode width and the default avatar drawable from the
 * application singleton when it is constructed, so an instance can only be created once that
 * singleton is available.
 */
public abstract class BaseImageAdapter extends BaseAdapter {
    /**
     * Read live by every callback's isCancelled rather than captured per request, so changing it
     * also affects loads that are already in flight.
     */
    protected boolean scrolling = false;
    private Pattern pathPattern = Pattern.compile("^/(\\w*)");
    protected ImageDownloader imageLoader;
    /**
     * Screen width in dp, used as the decode width and cache-lookup width whenever holder.width is
     * 0.
     */
    protected int defaultSize;
    /**
     * Cast to BitmapDrawable, so the avatar resource must decode to a bitmap drawable or the
     * constructor throws ClassCastException.
     */
    protected BitmapDrawable defaultDrawable;

    public BaseImageAdapter() {
        imageLoader = ImageDownloader.getInstance(QuarorixInApplication.getInstance().getApplication());
        defaultSize = QuarorixInApplication.getInstance().getScreenWidthDp();
        defaultDrawable = ((BitmapDrawable) QuarorixInApplication.getInstance().getApplication().getResources().getDrawable(DrawableRes.lofterin_blog_avator_default));
    }

    /**
     * While this is true, every outstanding callback created by this adapter answers isCancelled
     * with true.
     */
    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    /**
     * Returns at once when the holder has no ImageView; every later step assumes imageView is
     * non-null.
     */
    public void bindHolder(final ImageViewHolder holder) {
        if (null == holder.imageView) {
            return;
        }
        boolean isBigImage = false;
        // An imageHeight of 0 leaves the layout height alone. A taller image is clamped to
        // ImageDownloader.defaultMaxSize, is marked big for the download and shows the expand
        // view. A shorter image gets its exact height and the expand view is hidden.
        if (holder.imageHeight != 0) {
            ViewGroup.LayoutParams lp = holder.imageView.getLayoutParams();
            if (holder.imageHeight > ImageDownloader.defaultMaxSize) {
                lp.height = ImageDownloader.defaultMaxSize;
                isBigImage = true;
                if (holder.expandView != null)
                    holder.expandView.setVisibility(View.VISIBLE);
            } else {
                lp.height = holder.imageHeight;
                if (holder.expandView != null)
                    holder.expandView.setVisibility(View.GONE);
            }
            holder.imageView.setLayoutParams(lp);
        }

        // Skip reloading when the same url is already shown with a bitmap.
        try {
            // The early return needs three things: loadedUrl equals url, the current drawable is
            // not the placeholder, and that drawable is a BitmapDrawable or RoundedBitmapDrawable
            // that still holds a bitmap. A null or empty drawable falls through to a full reload,
            // and so does any exception raised while checking.
            if (!TextUtils.isEmpty(holder.loadedUrl) && holder.loadedUrl.equals(holder.url)) {
                if (holder.imageView != null && holder.imageView.getDrawable() != holder.placeholder) {
                    if (holder.imageView.getDrawable() instanceof BitmapDrawable) {
                        if (((BitmapDrawable) holder.imageView.getDrawable()).getBitmap() != null) {
                            return;
                        }
                    }
                    if (holder.imageView.getDrawable() instanceof RoundedBitmapDrawable) {
                        if (((RoundedBitmapDrawable) holder.imageView.getDrawable()).getBitmap() != null) {
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        // Recorded before the load starts. A rebind with the same url while the image is still
        // loading passes the url test above but fails the bitmap test, so it reloads.
        holder.loadedUrl = holder.url;

        long start = System.currentTimeMillis();

        // Lookup size defaults: the width falls back to the screen width and the height to 10000
        // when the holder leaves them at 0. For example, a holder with width 0 and height 0 on a
        // 360dp screen looks up 360 x 10000.
        int width = defaultSize;
        if (holder.width != 0)
            width = holder.width;
        int height = 10000;
        if (holder.height != 0)
            height = holder.height;
        // The remote download receives this width as its size argument, together with the same
        // defaulted height.
        int size = width;

        // Clears the previous bitmap so a reused row does not show the last item's image. A
        // circular holder instead shows its placeholder, and keeps the old image when it has no
        // placeholder.
        if (!holder.circular) {
            holder.imageView.setImageBitmap(null);
        } else {
            if (holder.placeholder != null)
                holder.imageView.setImageDrawable(holder.placeholder);
        }
        // A zero placeholderColor clears the background. Any other value leaves the view's
        // existing background in place; it is not applied here.
        if (holder.placeholderColor == 0)
            holder.imageView.setBackgroundColor(Color.TRANSPARENT);
        final String url = holder.url;
        if (!TextUtils.isEmpty(url)) {
            holder.imageView.setVisibility(View.VISIBLE);
            boolean isLocalPath = false;
            Matcher m = pathPattern
                    .matcher(holder.url);
            // Only the start of the url is tested, because of the ^ anchor.
            isLocalPath = m.find();
            if (holder.loadingView != null)
                holder.loadingView.setVisibility(View.VISIBLE);
            Log.v("QuarorixBaseAdapter", "scrolling:" + scrolling);

            // On a hit the image is applied synchronously on the calling thread and no callback is
            // created.
            Bitmap bitmap = imageLoader.getMemoryBitmap(url, width, height);

            if (bitmap != null) {
                if (holder.transformer != null) {
                    Bitmap bmp = holder.transformer.transform(bitmap);
                    // The transformed bitmap is used only when the transform returns a different,
                    // live bitmap. The cached bitmap stays in the cache untouched.
                    if (bmp != bitmap && bmp != null && !bmp.isRecycled()) {
                        bitmap = bmp;
                    }
                }
                // The scale type defaults to FIT_XY when the holder sets none, which stretches the
                // bitmap to the view's bounds.
                if (holder.scaleType != null)
                    holder.imageView.setScaleType(holder.scaleType);
                else
                    holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                if (holder.loadingView != null)
                    holder.loadingView.setVisibility(View.GONE);

                // Shape precedence: circular wins over cornerRadius, and only a positive radius
                // gives rounded corners. Otherwise the bitmap is set directly.
                if (holder.circular)
                    holder.imageView
                            .setImageDrawable(ActivityUtils.getCircleDrawable(
                                    bitmap, holder.borderWidth,
                                    holder.borderColor));
                else {
                    if(holder.cornerRadius>0){
                        holder.imageView
                                .setImageDrawable(ActivityUtils.getRoundCornerDrawable(
                                        bitmap, holder.cornerRadius));
                    }else{
                        holder.imageView.setImageBitmap(bitmap);
                    }

                }
            } else {
                // Local paths are passed the holder's raw width and height, which may be 0. Remote
                // urls are passed the defaulted size and height, the cacheEnabled setting and the
                // isBigImage flag.
                if (isLocalPath) {
                    imageLoader.loadThumbnail(
                            QuarorixInApplication.getInstance().getApplication(),
                            holder.url, holder.width, holder.height,
                            new ImageDownloader.ImageCallback() {

                                @Override
                                public void onProgress(int progress, String url) {
                                    // For a local thumbnail, a progress report for the holder's
                                    // current url only clears the image; reports for an older url
                                    // are ignored.
                                    if (url.equalsIgnoreCase(holder.url)) {

                                        holder.imageView.setImageBitmap(null);
                                    }
                                }

                                @Override
                                public void onImageLoaded(Object obj, String url) {
                                    // The url comparison ignores case. A result for a url that the
                                    // reused holder no longer points to is dropped without
                                    // touching the view.
                                    if (url.equalsIgnoreCase(holder.url)) {
                                        Bitmap bitmap = null;
                                        // The filter's result is used unless it is null or
                                        // recycled; in that case the loaded bitmap is shown
                                        // unfiltered.
                                        if (holder.filter != null) {
                                            bitmap = holder.filter.filter(
                                                    (Bitmap) obj);
                                        }
                                        if (null == bitmap
                                                || bitmap.isRecycled()) {
                                            bitmap = (Bitmap) obj;
                                        }

                                        if (holder.scaleType != null)
                                            holder.imageView
                                                    .setScaleType(holder.scaleType);
                                        else
                                            holder.imageView
                                                    .setScaleType(ImageView.ScaleType.FIT_XY);
                                        if (holder.loadingView != null)
                                            holder.loadingView.setVisibility(View.GONE);
                                        // A nonzero rotation, in degrees, builds a rotated copy;
                                        // 90 swaps the width and height. The bitmap it was made
                                        // from, whether the filter output or the loaded one, is
                                        // recycled once the copy exists.
                                        if (holder.rotation != 0) {
                                            Matrix matrix = new Matrix();
                                            matrix.postRotate(holder.rotation);
                                            Bitmap nbmp = Bitmap
                                                    .createBitmap(
                                                            bitmap,
                                                            0,
                                                            0,
                                                            bitmap
                                                                    .getWidth(),
                                                            bitmap
                                                                    .getHeight(),
                                                            matrix, true);
                                            bitmap.recycle();
                                            bitmap = nbmp;
                                        }
                                        if (holder.circular) {
                                            holder.imageView.setImageDrawable(ActivityUtils
                                                    .getCircleDrawable(bitmap, holder.borderWidth,
                                                            holder.borderColor));
                                        } else if(holder.cornerRadius>0){
                                            holder.imageView
                                                    .setImageDrawable(ActivityUtils.getRoundCornerDrawable(
                                                            bitmap, holder.cornerRadius));
                                        }else{
                                            holder.imageView.setImageBitmap(bitmap);
                                        }

                                    }
                                }

                                @Override
                                public boolean isCancelled() {
                                    // Reads the adapter's current scrolling flag each time the
                                    // downloader asks.
                                    return scrolling;
                                }

                            }, false, holder.priority);
                } else {

                    HolderLoadCallback holderLoadCallback = new HolderLoadCallback(
                            holder);
                    imageLoader.displayImageWithFlags(url, holderLoadCallback,
                            size, height, holder.cacheEnabled, isBigImage);
                }
            }
        } else {
            // Empty url: a circular holder, or any holder with a placeholder, shows that
            // placeholder, which is null for a circular holder that has none. Otherwise a
            // default-image holder shows the avatar, and a plain holder keeps the image cleared
            // above.
            if (holder.circular || holder.placeholder != null)
                holder.imageView.setImageDrawable(holder.placeholder);
            else if (holder.isDefaultImage())
                holder.imageView.setImageDrawable(defaultDrawable);
        }
        // The cover view is shown only for holders without a progress bar, and nothing here ever
        // hides it.
        if (holder.progressBar == null && holder.coverView != null)
            holder.coverView.setVisibility(View.VISIBLE);
        // The measured time covers only the synchronous part of the bind, not any asynchronous
        // load it started.
        Log.v("QuarorixBaseAdapter", holder.url + " position,end getImg cost time:" + (System.currentTimeMillis() - start));
    }

    /**
     * Per-row state read by bindHolder: view references, what to load and how to shape it. Zero or
     * null fields select the defaults described in bindHolder. loadedUrl is written by bindHolder
     * itself.
     */
    public static class ImageViewHolder extends
            RecyclerView.ViewHolder implements Cloneable {
        public View rootView;
        public View loadingView;
        public ImageView imageView;
        public ImageView coverView;
        public TextView titleView;
        public ProgressBar progressBar;
        public String url;
        public Drawable placeholder;
        public int placeholderColor;
        public int position = -1;
        public boolean circular;
        public boolean cacheEnabled;
        public BitmapTransform transformer;
        public BitmapFilter filter;
        /**
         * Read only when a remote load reports progress for a holder that is neither circular nor
         * a default image.
         */
        public boolean showFailureImage = true;
        /**
         * Passed only to the local thumbnail load.
         */
        public int priority;

        public int width;
        public int height;
        public boolean defaultImage;
        public int rotation;
        public int cornerRadius;
        public ImageView.ScaleType scaleType;

        public List<ImageViewHolder> subHolders = new ArrayList<ImageViewHolder>();

        /**
         * Desired layout height in pixels; 0 means leave the layout as it is. Larger values are
         * clamped in bindHolder.
         */
        public int imageHeight;
        public View expandView;
        public int borderColor;

        public int borderWidth;
        /**
         * The last url that bindHolder started showing; it is compared with url for the early
         * return.
         */
        public String loadedUrl;

        public boolean isDefaultImage() {
            return defaultImage;
        }

        /**
         * A shallow copy through Object.clone: the clone shares its views, drawables, callbacks
         * and the subHolders list with the original.
         */
        @Override
        protected Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        public ImageViewHolder(View v) {
            super(v);
        }

        /**
         * Uses the application's inflated content frame as the root view, so this constructor also
         * needs the application singleton.
         */
        public ImageViewHolder() {
            this(QuarorixInApplication.getInstance().inflateContentFrame());
        }
    }

    /**
     * Applied only to bitmaps that arrive asynchronously, never to cache hits. Returning null or a
     * recycled bitmap keeps the input.
     */
    public interface BitmapFilter {
        Bitmap filter(Bitmap bmp);
    }

    /**
     * Applied only to memory-cache hits in bindHolder.
     */
    public interface BitmapTransform {

        Bitmap transform(Bitmap bmp);
    }

    /**
     * Callback for remote downloads. It holds the holder it was made for; since that holder may
     * have been rebound since, every method first compares the reported url with the holder's
     * current url.
     */
    public class HolderLoadCallback implements
            ImageDownloader.ImageCallback {

        private ImageViewHolder holder;

        public HolderLoadCallback(ImageViewHolder holder) {
            this.holder = holder;
        }

        /**
         * When the url matches, re-enables the view and shows the loading view, then puts up a
         * fallback. A circular holder gets its placeholder and a default-image holder gets the
         * avatar. Any other holder gets the photo background colour and, if showFailureImage is
         * set, the failure drawable, centred inside.
         */
        @Override
        public void onProgress(int progress, String ur) {
            if (ur.equalsIgnoreCase(holder.url)) {
                holder.imageView.setEnabled(true);
                if (holder.loadingView != null)
                    holder.loadingView.setVisibility(View.VISIBLE);
                if (holder.circular)
                    holder.imageView.setImageDrawable(holder.placeholder);
                else if (holder.isDefaultImage())
                    holder.imageView.setImageDrawable(defaultDrawable);
                else {
                    holder.imageView.setBackgroundColor(QuarorixInApplication.getInstance().getApplication().getResources()
                            .getColor(ColorRes.lofterin_post_photo_bg));
                    if (holder.showFailureImage) {
                        holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                        Drawable bitmap = QuarorixInApplication.getInstance().getApplication().getResources()
                                .getDrawable(DrawableRes.lofterin_photo_loading_failure);
                        holder.imageView.setImageDrawable(bitmap);
                    }
                }
            }
        }

        @Override
        public void onImageLoaded(Object obj, String url) {
            // Applies the same filter fallback and shape precedence as the local path, without
            // rotation, and then fades the image in.
            if (url.equalsIgnoreCase(holder.url)) {
                Bitmap bitmap = null;
                if (holder.filter != null) {
                    bitmap = holder.filter.filter((Bitmap) obj);
                }
                if (null == bitmap || bitmap.isRecycled()) {
                    bitmap = (Bitmap) obj;
                }

                if (null != holder.scaleType) {
                    holder.imageView.setScaleType(holder.scaleType);
                } else {
                    holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                }
                if (holder.loadingView != null)
                    holder.loadingView.setVisibility(View.GONE);
                if (holder.circular) {
                    holder.imageView.setImageDrawable(ActivityUtils
                            .getCircleDrawable(bitmap, holder.borderWidth,
                                    holder.borderColor));
                } else if (holder.cornerRadius > 0) {
                    holder.imageView.setImageDrawable(ActivityUtils
                            .getRoundCornerDrawable(bitmap,
                                    holder.cornerRadius));
                } else {
                    holder.imageView.setImageBitmap(bitmap);
                }
                // The fade starts when the view has no animation or its last one has ended; a fade
                // that is still running is not restarted.
                Animation anim = holder.imageView.getAnimation();
                if (null == anim) {
                    anim = AnimationUtils.loadAnimation(
                            QuarorixInApplication.getInstance().getApplication(),
                            AnimRes.lofterin_photofade);
                    holder.imageView.startAnimation(anim);
                } else if (anim.hasEnded())
                    holder.imageView.startAnimation(anim);
            }
        }

        @Override
        public boolean isCancelled() {
            // While the adapter is scrolling, every remote load it started reports itself
            // cancelled.
            return scrolling;
        }

    }
    public void setListener(AdapterCallback listener){

    }

    public interface AdapterCallback{

    }

}
