/*
 * Lists gallery buckets as rows, each showing a thumbnail and the bucket name. Binding fills the
 * fields of an image view holder and then hands the holder to the inherited bindHolder for image
 * loading. A tap on a row goes to the presenter's bucket click listener, which gets the bucket
 * from the row's tag. setBuckets swaps the whole list and redraws.
 */
package com.quarorix.in.picker;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.DrawableRes;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.album.ui.AlbumPresenter;
import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.entity.QuarorixGalleryBucket;
import com.quarorix.in.view.BaseImageAdapter;
import com.quarorix.in.view.ImageRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class AlbumListAdapter extends ImageRecyclerAdapter {


    private List<QuarorixGalleryBucket> buckets ;
    private Activity activity;
    private AlbumPresenter controller;


    /**
     * The given list replaces the initial empty one and is kept by reference, not copied.
     */
    public AlbumListAdapter(Activity activity, List<QuarorixGalleryBucket> buckets, AlbumPresenter controller) {
        this.buckets = new ArrayList<QuarorixGalleryBucket>();
        this.activity = activity;
        this.buckets = buckets;
        this.controller = controller;
    }


    public BaseImageAdapter.ImageViewHolder createAlbumViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(LayoutRes.lofterin_album_item, parent, false);
        BaseImageAdapter.ImageViewHolder holder = new BaseImageAdapter.ImageViewHolder(view);
        holder.imageView = (ImageView)view.findViewById(ViewIds.img_album);
        holder.titleView = (TextView)view.findViewById(ViewIds.txt_album_name);
        return holder;
    }

    @Override
    public int getItemCount() {
        return buckets.size();
    }


    @Override
    public void onBindViewHolder(BaseImageAdapter.ImageViewHolder holder, int position) {
        bindAlbumViewHolder(holder, position);
    }

    @Override
    public BaseImageAdapter.ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAlbumViewHolder(parent, viewType);
    }

    /**
     * Fills the holder fields that bindHolder reads, so bindHolder must be called last.
     */
    public void bindAlbumViewHolder(BaseImageAdapter.ImageViewHolder holder, int position) {
        QuarorixGalleryBucket bucket = buckets.get(position);
        holder.width = 70;
        holder.height = 70;
        holder.cacheEnabled = true;
        holder.url = bucket.getBucketThumbId();
        holder.titleView.setText(bucket.getBucketName());
        // An empty or non-numeric orientation falls back to 0: "90" gives a rotation of 90, while
        // "abc" logs the parse error and gives 0.
        if(!TextUtils.isEmpty(bucket.getOrientation())) {
            try {
                holder.rotation = Integer.parseInt(bucket.getOrientation());
            } catch (NumberFormatException e) {
                e.printStackTrace();
                holder.rotation = 0;
            }

        } else {
            holder.rotation = 0;
        }
        // The bucket is stored on the row view so that the single shared click listener can tell
        // which album was tapped.
        holder.itemView.setTag(bucket);
        holder.itemView.setOnClickListener(controller.getBucketClickListener());
        // In favorite mode the default avatar drawable serves as the placeholder image.
        if(controller.isFavoriteMode()) {
            holder.defaultImage = true;
            holder.placeholder = QuarorixInApplication.getInstance().getApplication().getResources().getDrawable(DrawableRes.lofterin_blog_avator_default);
        }
        bindHolder(holder);
    }

    /**
     * Replaces the list and redraws every row.
     */
    public void setBuckets (List<QuarorixGalleryBucket> buckets) {
        this.buckets = buckets;
        notifyDataSetChanged();
    }
}
