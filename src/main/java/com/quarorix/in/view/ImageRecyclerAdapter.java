/*
 * Gives RecyclerView adapters the same image binding as BaseImageAdapter, using its
 * ImageViewHolder type. It also tracks the attached RecyclerView and can report each laid-out
 * holder to a listener. bindHolder sizes the view, returns early when the url already shows a
 * bitmap and applies memory-cache hits at once. Otherwise it loads slash-prefixed local paths as
 * thumbnails and sends other urls through RecyclerLoadCallback. All callbacks drop results whose
 * url no longer matches the reused holder, and each reports the scrolling flag as its cancelled
 * state.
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
import android.widget.ImageView;

import app.resources.AnimRes;
import app.resources.ColorRes;
import app.resources.DrawableRes;
import app.http.ImageDownloader;
import app.roundimage.RoundedBitmapDrawable;

import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.util.ActivityUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Its binding rules differ from BaseImageAdapter in four places: a transform that returns its own
 * input is accepted, rotation happens before the scale type is set, an empty url prefers the
 * default avatar over the placeholder, and the failure path always switches to CENTER_INSIDE.
 */
public abstract class ImageRecyclerAdapter extends RecyclerView.Adapter<BaseImageAdapter.ImageViewHolder> {
    /**
     * Read live by every callback's isCancelled, so changing it also affects loads that are
     * already running.
     */
    protected boolean scrolling = false;
    private Pattern pathPattern = Pattern.compile("^/(\\w*)");
    protected ImageDownloader imageLoader;
    protected int defaultSize;
    protected BitmapDrawable defaultDrawable;
    /**
     * Set while the adapter is attached and null after it detaches. refreshVisibleHolders takes
     * its list as a parameter instead of reading this field.
     */
    protected RecyclerView recyclerView;
    /**
     * May stay null, in which case refreshVisibleHolders walks the children without reporting any
     * of them.
     */
    protected VisibleHolderListener listener;
    public ImageRecyclerAdapter() {
        imageLoader = ImageDownloader.getInstance(QuarorixInApplication.getInstance().getApplication());
        defaultSize = QuarorixInApplication.getInstance().getScreenWidthDp();
        float scale = QuarorixInApplication.getInstance().getApplication().getResources().getDisplayMetrics().density;
        // Cast to BitmapDrawable, so the avatar resource must be a bitmap drawable or construction
        // throws.
        defaultDrawable = ((BitmapDrawable) QuarorixInApplication.getInstance().getApplication().getResources().getDrawable(DrawableRes.lofterin_blog_avator_default));
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    /**
     * Returns at once without an ImageView. The steps that follow rely on imageView being non-null
     * and on the holder's fields having been filled before the call.
     */
    public void bindHolder(final BaseImageAdapter.ImageViewHolder holder) {
        if (null == holder.imageView) {
            return;
        }
        boolean isBigImage = false;
        // Nonzero imageHeight sets the layout height: values above ImageDownloader.defaultMaxSize
        // are clamped to it, mark the download as big and show the expand view, while smaller
        // values are used as given and hide it.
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
            // The early return needs the same url, a drawable other than the placeholder, and a
            // BitmapDrawable or RoundedBitmapDrawable that still holds a bitmap. Any other state,
            // including an exception raised during the check, reloads.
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

        // Written before loading, so a second bind during a pending load reaches the bitmap test
        // and reloads.
        holder.loadedUrl = holder.url;

        long start = System.currentTimeMillis();

        // For example, width 0 and height 0 on a 411dp-wide screen give a cache lookup of 411 x
        // 10000; explicit holder sizes replace either value.
        int width = defaultSize;
        if (holder.width != 0)
            width = holder.width;
        int height = 10000;
        if (holder.height != 0)
            height = holder.height;
        int size = width;

        // Non-circular views are cleared so recycled rows never flash stale images; circular views
        // show their placeholder when one is set.
        if (!holder.circular) {
            holder.imageView.setImageBitmap(null);
        } else {
            if (holder.placeholder != null)
                holder.imageView.setImageDrawable(holder.placeholder);
        }
        // Only a zero placeholderColor changes the background, to transparent.
        if (holder.placeholderColor == 0) {
            holder.imageView.setBackgroundColor(Color.TRANSPARENT);
        }
        final String url = holder.url;
        if (!TextUtils.isEmpty(url)) {
            holder.imageView.setVisibility(View.VISIBLE);
            boolean isLocalPath = false;
            Matcher m = pathPattern
                    .matcher(holder.url);
            isLocalPath = m.find();
            if (holder.loadingView != null)
                holder.loadingView.setVisibility(View.VISIBLE);
            Log.v("QuarorixRecyclerAdapter", "scrolling:" + scrolling);

            // A memory hit is displayed synchronously; a miss goes to one of the two asynchronous
            // paths below.
            Bitmap bitmap = imageLoader.getMemoryBitmap(url, width, height);

            if (bitmap != null) {
                // The transform result replaces the cached bitmap whenever it is non-null and not
                // recycled, including when the transform returns the same object.
                if (holder.transformer != null) {
                    Bitmap bmp = holder.transformer.transform(bitmap);
                    if (bmp != null && !bmp.isRecycled()) {
                        bitmap = bmp;
                    }
                }
                if (holder.scaleType != null)
                    holder.imageView.setScaleType(holder.scaleType);
                else
                    holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                if (holder.loadingView != null)
                    holder.loadingView.setVisibility(View.GONE);

                // Circular beats cornerRadius, and a radius of 0 or less shows the bitmap
                // unshaped.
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
                // The local thumbnail load gets the holder's raw width and height, possibly 0, and
                // its priority. The remote path gets the defaulted size and height, the cache flag
                // and isBigImage.
                if (isLocalPath) {
                    imageLoader.loadThumbnail(
                            QuarorixInApplication.getInstance().getApplication(),
                            holder.url, holder.width, holder.height,
                            new ImageDownloader.ImageCallback() {

                                @Override
                                public void onProgress(int progress, String url) {
                                    // Matching progress reports only clear the image while the
                                    // local thumbnail loads.
                                    if (url.equalsIgnoreCase(holder.url)) {

                                        holder.imageView.setImageBitmap(null);
                                    }
                                }

                                @Override
                                public void onImageLoaded(Object obj, String url) {
                                    // A case-insensitive url match guards against results arriving
                                    // after the holder was rebound to another url.
                                    if (url.equalsIgnoreCase(holder.url)) {
                                        Bitmap bitmap = null;
                                        // A null or recycled filter result falls back to the
                                        // loaded bitmap.
                                        if (holder.filter != null) {
                                            bitmap = holder.filter.filter(
                                                    (Bitmap) obj);
                                        }
                                        if (null == bitmap
                                                || bitmap.isRecycled()) {
                                            bitmap = (Bitmap) obj;
                                        }

                                        // Rotation runs before the scale type and shape are
                                        // chosen, so the shaped drawable wraps the rotated copy.
                                        // The pre-rotation bitmap is recycled.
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
                                    // Reports the adapter-wide scrolling flag at the time the
                                    // loader asks.
                                    return scrolling;
                                }

                            }, false, holder.priority);
                } else {

                    RecyclerLoadCallback holderLoadCallback = new RecyclerLoadCallback(
                            holder);
                    imageLoader.displayImageWithFlags(url, holderLoadCallback,
                            size, height, holder.cacheEnabled, isBigImage);
                }
            }
        } else {
            // Empty url: a default-image holder gets the avatar first. Otherwise a circular or
            // placeholder-bearing holder gets its placeholder, which is null for a circular holder
            // without one, and a plain holder stays cleared.
            if (holder.isDefaultImage())
                holder.imageView.setImageDrawable(defaultDrawable);
            else if (holder.circular || holder.placeholder != null)
                holder.imageView.setImageDrawable(holder.placeholder);
        }
        // The cover is shown only when there is no progress bar; it is never hidden here.
        if (holder.progressBar == null && holder.coverView != null)
            holder.coverView.setVisibility(View.VISIBLE);
        // Logs only the synchronous bind time.
        Log.v("QuarorixRecyclerAdapter", holder.url + " position,end getImg cost time:" + (System.currentTimeMillis() - start));
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = null;
    }

    /**
     * Callback for remote downloads, bound to one holder; every method checks the reported url
     * against that holder's current url before touching its views.
     */
    public class RecyclerLoadCallback implements ImageDownloader.ImageCallback {

        private BaseImageAdapter.ImageViewHolder holder;

        public RecyclerLoadCallback(BaseImageAdapter.ImageViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onProgress(int progress, String ur) {
            // CENTER_INSIDE is set before any branch, so the circular and default-image fallbacks
            // are also centred inside, not only the failure drawable. Non-circular, non-default
            // holders get the photo background colour and, when showFailureImage is set, the
            // failure drawable.
            if (ur.equalsIgnoreCase(holder.url)) {
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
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
                        Drawable bitmap = QuarorixInApplication.getInstance().getApplication().getResources()
                                .getDrawable(DrawableRes.lofterin_photo_loading_failure);
                        holder.imageView.setImageDrawable(bitmap);
                    }
                }
            }
        }

        @Override
        public void onImageLoaded(Object obj, String url) {
            // Filters, applies the scale type and shape precedence, hides the loading view and
            // then fades the image in; there is no rotation on this path.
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
                // Starts the fade when no animation is attached or the attached one has ended, so
                // a fade that is still running is not restarted.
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
            // Pending remote loads read as cancelled for as long as the scrolling flag is true.
            return scrolling;
        }

    }

    /**
     * Replaces any earlier listener; passing null turns reporting off.
     */
    public void setListener(VisibleHolderListener listener) {
        this.listener = listener;
    }

    /**
     * Visits only the children the given RecyclerView currently has laid out, indexes 0 to
     * getChildCount() - 1. For example, with 5 children on screen the listener is called at most 5
     * times, whatever the adapter's item count; a null or empty list returns without calling it.
     */
    public void refreshVisibleHolders(RecyclerView list) {
        if (list == null) {
            Log.e("QuarorixRecyclerAdapter", "list == null");
            return;
        }
        int firstIndex = 0;
        int lastIndex = firstIndex + list.getChildCount();
        if (lastIndex <= 0) {
            return;
        }
        for (int i = 0; i < lastIndex; i++) {
            View v = list.getChildAt(i);
            if (v != null) {
                // Every child's holder is cast to ImageViewHolder, so a list that uses another
                // holder type throws ClassCastException here.
                BaseImageAdapter.ImageViewHolder holder = (BaseImageAdapter.ImageViewHolder) list.getChildViewHolder(v);
                if (holder != null) {
                    if (listener != null) {
                        listener.onHolderVisible(holder);
                    }
                }
            }
        }
    }

    /**
     * Called once per laid-out holder during refreshVisibleHolders, in child order.
     */
    public interface VisibleHolderListener {
        void onHolderVisible(BaseImageAdapter.ImageViewHolder holder);
    }
}
