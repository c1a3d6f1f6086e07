/*
 * Backs the photo book's reorderable thumbnail list, placing fixed rows before the gallery items
 * and one blank row after them. The two head rows forward clicks to HeadClickListener. A content
 * row shows a thumbnail from the image loader's memory cache, or starts an async load whose
 * callback checks that the result still matches the holder's item. Tapping a content row opens the
 * crop screen for that item. DragCallback reorders or removes items through moveItem and
 * removeItem, which convert adapter positions to list indexes using the header count.
 */
package com.quarorix.in.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import app.http.ImageDownloader;
import app.resources.AnimRes;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.activity.PhBookListActivity;
import com.quarorix.in.activity.PhbookCropActivity;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.util.DeviceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.WeakHashMap;

public class PhotoBookAdapter extends RecyclerView.Adapter {
    /**
     * Thumbnail side in pixels, 34/75 of the screen width; on a 1080 px wide screen that is
     * 1080*34/75 = 489.6, truncated to 489.
     */
    public static final int THUMB_SIZE = (int) (DeviceUtils.getScreenWidth() * 34 / 75.0f);
    ;
    private Context context;
    /**
     * The caller's own list instance; moveItem and removeItem change it in place.
     */
    private ArrayList<QuarorixGalleryItem> items;
    HeadClickListener listener;
    ImageDownloader imageLoader;
    /**
     * The last bitmap bindHolder found in the memory cache; it is reset before each content bind.
     */
    Bitmap currentBitmap;

    public PhotoBookAdapter(Context context, ArrayList<QuarorixGalleryItem> items, HeadClickListener listener) {
        new WeakHashMap<>();
        this.context = context;
        this.items = items;
        this.listener = listener;
        imageLoader = ImageDownloader.getInstance(QuarorixInApplication.getInstance().getApplication());
    }

    @Override
    public int getItemCount() {
        // Two head rows, one blank row before the items and one blank tail row. For example, 5
        // items give 9 rows, with the items at positions 3 to 7.
        return items.size() + 2 + 1 + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ThumbHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);

    }

    public void refreshItem(int position) {
        // Converts a list index to its adapter position by adding the three leading rows.
        notifyItemChanged(position + getHeaderCount());
    }

    public void removeItem(int position) {
        // position is an adapter position, as DragCallback.onSwiped passes it.
        items.remove(position - getHeaderCount());
        notifyItemRemoved(position);
    }

    public ThumbHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = null;
        ThumbHolder holder;

        // Type 0 uses the empty head layout; every other type uses the content layout with the
        // thumbnail view.
        if (viewType == 0) {
            view = LayoutInflater.from(context).inflate(LayoutRes.lofterin_photobook_empty_head,
                    parent, false);
            holder = new ThumbHolder(view, viewType);

        } else {
            view = LayoutInflater.from(context).inflate(LayoutRes.lofterin_photobook_content_item,
                    parent, false);
            holder = new ThumbHolder(view, viewType);


        }
        Log.d("tag", "create viewholder");

        return holder;
    }


    /**
     * Adapter position of the last gallery item, skipping the single tail row; with 5 items it is
     * 9 - 2 = 7.
     */
    public int getLastItemIndex() {
        return getItemCount() - 1 - 1 ;
    }

    public void bindHolder(final ThumbHolder holder, int position) {

        // The two head rows only get the head click. Their holders have no thumbnail views, so
        // returning here avoids touching null fields.
        if (position < 2  ) {


            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onHeadClick();
                }
            });
            return;

        } else {
            currentBitmap = null;
            // Position 2 and the tail row use the content layout but hold no item, so their
            // thumbnail, badge and click listener are cleared for reuse.
            if (position < getHeaderCount() || position > getLastItemIndex()) {
                currentBitmap = null;
                holder.tooSmallView.setVisibility(View.GONE);//清理掉thumb
                holder.itemView.setOnClickListener(null);
                holder.thumbView.showBitmap(null, 0, 0, 0, null);

            } else {

                int index = position - getHeaderCount();

                if (items.get(index) != null) {

                    QuarorixGalleryItem item = items.get(index);
                    String path = null;

                    int width = item.getWidth(),height = item.getHeight();;
                    int cropFlg = 0;
                    // A saved crop file with its matrix takes priority. Otherwise remote items,
                    // whose file path starts with http, load from the lomo path and local items
                    // load from the file path.
                    if (!TextUtils.isEmpty(item.getCropFilePath()) && item.getLastCropMatrix() != null) {
                        path = item.getCropFilePath();
                        cropFlg = 1;

                    } else {
                        path = item.getFilePath().startsWith("http") ? item.getLomoPath() : item.getFilePath();
                    }
                    int divider = 1360;
                    // Scales the original size down by 1360/THUMB_SIZE. With THUMB_SIZE 489 the
                    // ratio is about 2.78, so a 4000 px side becomes about 1438 before pxToDp and
                    // the doubling below.
                    float ex =  (float) divider/ THUMB_SIZE;
                    height = DeviceUtils.pxToDp(height/ex);
                    width = DeviceUtils.pxToDp(width/ex);

                    height *=2;
                    width *=2;

                    // A cropped image is requested as a THUMB_SIZE square instead of at the scaled
                    // original size.
                    if(cropFlg==1){
                        height = THUMB_SIZE;
                        width = THUMB_SIZE;
                    }

                    currentBitmap = imageLoader.getMemoryBitmap(path, height, width);

                    // A cache hit is shown at once. On a miss the view is blanked first, so a
                    // recycled holder does not keep its previous image while the load runs.
                    if (currentBitmap != null) {
                        holder.thumbView.showBitmap(currentBitmap, item.getOrientation(), item.getWidth(), item.getHeight(), item.getLastCropMatrix());
                    } else {
                        holder.thumbView.showBitmap(null, 0, 0, 0, null);
                        // The callback carries the item's original size, orientation and crop
                        // matrix, not the scaled size requested from the loader.
                        imageLoader.loadThumbnail(context, path, height, width, new ThumbLoadCallback(holder, item.getOrientation(), item.getWidth(), item.getHeight(), item.getLastCropMatrix()), false, 0);

                    }

                }

                boolean tooSmall = false;
                // The warning badge shows only when both sides are under 1360 px, so a 1200x2000
                // image is not flagged.
                if (items.get(index) != null && items.get(index).getHeight() < 1360 && items.get(index).getWidth() < 1360) {
                    tooSmall = true;
                }

                if (tooSmall) {
                    holder.tooSmallView.setVisibility(View.VISIBLE);
                } else {
                    holder.tooSmallView.setVisibility(View.GONE);
                }
                // The listener reads the holder's adapter position at click time, so it still
                // points at the right item after moves.
                holder.itemView.setOnClickListener(new OpenCropListener(holder));
            }
        }
        // Reached only for content-type rows. The thumbnail is forced into a centred THUMB_SIZE
        // square whatever the image size.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(THUMB_SIZE, THUMB_SIZE);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        holder.thumbView.setLayoutParams(lp);
    }


    class ThumbLoadCallback implements ImageDownloader.ImageCallback {
        int width;
        int height;
        PhotoBookAdapter.ThumbHolder holder;
        float[] matrix;
        int orientation;

        public ThumbLoadCallback(PhotoBookAdapter.ThumbHolder holder, int orientation, int width, int height, float[] matrix) {
            this.width = width;
            this.height = height;
            this.holder = holder;
            this.matrix = matrix;
            this.orientation = orientation;
        }

        @Override
        public void onImageLoaded(Object target, String url) {

            // The holder may have been rebound to a blank row while the load ran, so its current
            // layout position is checked again.
            if (holder.getLayoutPosition() < getHeaderCount() || holder.getLayoutPosition() > getLastItemIndex()) {
                currentBitmap = null;
                holder.tooSmallView.setVisibility(View.GONE);//清理掉thumb
                holder.itemView.setOnClickListener(null);
                holder.thumbView.showBitmap(null, 0, 0, 0, null);

            } else {

                QuarorixGalleryItem item = items.get(holder.getLayoutPosition() - getHeaderCount());
                String path = null;

                if (!TextUtils.isEmpty(item.getCropFilePath()) && item.getLastCropMatrix() != null) {
                    path = item.getCropFilePath();

                } else {
                    path = item.getFilePath().startsWith("http") ? item.getLomoPath() : item.getFilePath();
                }

                // Drops results whose path no longer matches the holder's current item, such as a
                // load started before the holder was reused.
                if (url.equals(path)) {

                    Bitmap bmp = (Bitmap) target;
                    holder.thumbView.showBitmap(bmp, orientation, width, height, matrix);

                    // Fades in on the first load and replays the fade only if the previous one has
                    // ended, so fast rebinds do not restart it midway.
                    Animation animation = holder.thumbView.getAnimation();
                    if (animation == null) {
                        animation = AnimationUtils.loadAnimation(QuarorixInApplication.getInstance().getApplication(), AnimRes.lofterin_photofade);
                        holder.thumbView.startAnimation(animation);
                    } else {
                        if (animation.hasEnded()) {
                            holder.thumbView.startAnimation(animation);
                        }

                    }
                }
            }

        }

        @Override
        public void onProgress(int current, String id) {
            // While loading, the thumbnail is shown empty, keeping only the orientation.
            holder.thumbView.showBitmap(null, orientation, 0, 0, null);
        }

        @Override
        public boolean isCancelled() {
            return false;
        }
    }

    class OpenCropListener implements View.OnClickListener {
        ThumbHolder holder;

        public OpenCropListener(ThumbHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {

            int index = (holder.getAdapterPosition()) - getHeaderCount();
            // The whole list goes to the crop screen together with the chosen index, under request
            // code 101. The context must be a PhBookListActivity for the casts below.
            Intent intent = new Intent(context, PhbookCropActivity.class);
            Bundle bs = new Bundle();
            bs.putSerializable("galleryList", items);
            intent.putExtras(bs);
            intent.putExtra("curIndex", index);
            ((PhBookListActivity) context).selectedIndex = index;
            ((PhBookListActivity) context).isReorderable = true;
            ((PhBookListActivity) context).startActivityForResult(intent, 101);
        }
    }

    public class ThumbHolder extends RecyclerView.ViewHolder {

        PhBookThumbailView thumbView;
        View tooSmallView;

        public ThumbHolder(View v, int viewType) {
            super(v);
            // Only content rows look up the thumbnail and the badge; head holders leave both null.
            if (viewType == 1) {
                thumbView = (PhBookThumbailView) v.findViewById(ViewIds.iv_user_bmp);
                tooSmallView = v.findViewById(ViewIds.iv_too_small);
            }
        }
    }


    public interface HeadClickListener {
        public void onHeadClick();
    }

    public void moveItem(int fromPosition, int toPosition) {
        // A move whose target is outside the item rows, such as a head row or the tail row, is
        // ignored without any notify call.
        if (toPosition >= getHeaderCount() && toPosition <= getLastItemIndex()) {

            if (fromPosition < toPosition) {
                // Adjacent swaps shift the items in between by one. Moving from position 5 to 3
                // (indexes 2 to 0) swaps 2 with 1, then 1 with 0, so the dragged item ends at
                // index 0.
                for (int i = fromPosition - getHeaderCount(); i < toPosition - getHeaderCount(); i++) {
                    Collections.swap(items, i, i + 1);
                }
            } else {
                for (int i = fromPosition - getHeaderCount(); i > toPosition - getHeaderCount(); i--) {
                    Collections.swap(items, i, i - 1);
                }
            }

            notifyItemMoved(fromPosition, toPosition);
            Log.d("recyclerAdapter", "onMove from" + fromPosition + "to" + toPosition);
        }
    }

    /**
     * Two head rows plus the blank content-type row at position 2.
     */
    public int getHeaderCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first two rows use the head layout; position 2 is a content-type row with no
        // item.
        if (position < 2) {
            return 0;
        } else {
            return 1;
        }
    }
}
