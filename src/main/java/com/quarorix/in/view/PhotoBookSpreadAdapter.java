/*
 * Lists the photo book as spreads. Row 0 is the cover, and each following row pairs two page
 * numbers, with a blank first page on the left of the first spread and a tail page on the right of
 * the last. The cover row shows the decoded crop of coverItem once setCoverItem has supplied one.
 * editCover and pickCover start the cover editor or the picker for a result.
 */
package com.quarorix.in.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.DrawableRes;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.activity.PhbookCoverActivity;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.picker.PickerActivity;
import com.quarorix.in.util.ActivityUtils;
import com.quarorix.in.util.BitmapFileUtils;

import java.util.ArrayList;

public class PhotoBookSpreadAdapter extends RecyclerView.Adapter {

    Activity activity;
    ArrayList<QuarorixGalleryItem> items;
    /**
     * Null until setCoverItem is called; while it is null, the cover row keeps whatever its layout
     * shows.
     */
    QuarorixGalleryItem coverItem;
    public PhotoBookSpreadAdapter(Activity activity, ArrayList<QuarorixGalleryItem> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < 1) {
            return 0;
        } else {
            return 1;
        }
    }

    public SpreadHolder createHolder(ViewGroup parent, int viewType) {
        View view = null;
        SpreadHolder holder;
        if (viewType == 1) {
            view = LayoutInflater.from(activity).inflate(LayoutRes.lofterin_photobook_bg_item,
                    parent, false);
            holder = new SpreadHolder(view, viewType);
        } else {
            view = LayoutInflater.from(activity).inflate(LayoutRes.lofterin_photobook_list_cover,
                    parent, false);
            holder = new SpreadHolder(view, viewType);

        }


        return holder;
    }


    @Override
    public int getItemCount() {
        // Rows are the cover plus ceil(n/2)+1 spreads. For example, 5 items give 5/2 + 1 + 1 + 1 =
        // 5 rows: the cover and then four spreads.
        return items.size() / 2 + (items.size() % 2 == 0 ? 0 : 1) + 1 + 1; //0为大封面，最后为封底
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((SpreadHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void bindHolder(SpreadHolder holder, int position) {

        if (position < 1) {
            if (coverItem != null) {
                holder.addCoverView.setVisibility(View.GONE);
                // The crop file is decoded with a limit of 500 on every bind of the cover row, on
                // the calling thread.
                holder.coverImage.setImageBitmap(BitmapFileUtils.decodeSampledByLimit(coverItem.getCropFilePath(), 500));
                holder.coverTitle.setVisibility(View.VISIBLE);
            }
        } else {
            // count numbers the spreads from 0. The left page of a spread is count*2 and the right
            // page is count*2+1.
            int count = position - 1;

            if (count == 0) {
                // The first spread has no page on its left side, so that side gets the
                // blank-first-page label.
                holder.pageNumberLeft.setText("首页空白");
            } else {
                holder.pageNumberLeft.setText((count * 2) + "");
            }



            // getItemCount()-2 is the count of the last spread. With 5 items it is 3, so that
            // spread shows page 6 on the left and the blank tail page on the right.
            if(count == getItemCount() -1 -1){
                holder.rightBgView.setImageResource(DrawableRes.lofterin_photobook_bg_tail_page);
                holder.pageNumberRight.setText("尾页空白");
            }else{
                // The background is set again on each bind because a recycled holder may last have
                // shown the tail page.
                holder.rightBgView.setImageResource(DrawableRes.lofterin_photobook_bg_right);
                holder.pageNumberRight.setText((count * 2 + 1) + "");
            }

        }
    }

    public class SpreadHolder extends RecyclerView.ViewHolder {
        int viewType;
        TextView pageNumberRight;
        TextView pageNumberLeft;
        ImageView addCoverView;
        ImageView coverImage;
        TextView coverTitle;
        ImageView  rightBgView;

        public SpreadHolder(View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            // Spread rows and the cover row have different layouts, so each holder fills only the
            // fields of its own type.
            if (viewType == 1) {
                pageNumberLeft = (TextView) itemView.findViewById(ViewIds.page);
                pageNumberRight = (TextView) itemView.findViewById(ViewIds.page2);
                rightBgView = (ImageView)itemView.findViewById(ViewIds.bg_img_right);
            } else {
                addCoverView = (ImageView) itemView.findViewById(ViewIds.iv_add_cover);
                coverImage = (ImageView) itemView.findViewById(ViewIds.iv_user_bmp);
                coverTitle = (TextView) itemView.findViewById(ViewIds.tv_cover);
            }

        }
    }


    public void editCover(boolean isEdit, QuarorixGalleryItem item) {
        // With nothing to edit, this falls back to picking a new cover photo.
        if(!isEdit  || item==null){
            ActivityUtils.trackEvent("inpin_imgreview_photobookcoveredit_uv",null,"addbookcover");
            pickCover(activity);
        }else{
            ActivityUtils.trackEvent("inpin_imgreview_photobookcoveredit_uv",null,"editbookcover");
            Intent intent = new Intent(activity, PhbookCoverActivity.class);
            // Forwards the activity's own extras and adds the chosen cover as a one-item list; the
            // result comes back under request code 102.
            intent.putExtras(activity.getIntent());
            Bundle bs = new Bundle();
            ArrayList<QuarorixGalleryItem> selGalleryItems = new ArrayList<QuarorixGalleryItem>();
            selGalleryItems.add(item);
            bs.putSerializable("selGalleryItems", selGalleryItems);
            intent.putExtras(bs);
            System.gc();
            activity.startActivityForResult(intent, 102);


        }
    }


    /**
     * The product switches to its cover pick (slot 1, one photo) before the picker opens.
     */
    public static void pickCover(Activity activity) {
        QuarorixInApplication.getInstance().getCurrentProduct().setPickIndex(1);
        Intent intent = new Intent(activity, PickerActivity.class);
        intent.putExtra("mode", 0);
        // The result comes back to this activity with request code 0, apart from the 102 that
        // editCover uses.
        activity.startActivityForResult(intent, 0);
        System.gc();

    }


    public void setCoverItem(QuarorixGalleryItem item) {
        this.coverItem = item;
    }
}
