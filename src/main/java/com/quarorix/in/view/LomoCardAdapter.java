/*
 * Lists one gallery item per page as a card whose height follows the photo's displayed
 * orientation, with a counter bound to the item's wash number. Each bind wires that counter,
 * chooses which file to load and how to rotate it, and on click opens the crop screen after
 * recording the edited position on the hosting list activity. A refresh sets a flag that clears
 * the edited card's loaded url during binding, and the flag ends once the last row has been bound.
 */
package com.quarorix.in.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quarorix.in.activity.LomoCardListActivity;
import com.quarorix.in.activity.LomoCropActivity;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.util.DeviceUtils;

public class LomoCardAdapter extends PageGroupAdapter {
    private int contentWidth;//裁剪后图片宽
    private int edgePadding = DeviceUtils.dpToPx(25.0F);//裁剪后view的padding

    private boolean animating;
    private int productType;
    private int curIndex;//剪裁的index

    /**
     * The context must be a LomoCardListActivity. Its edit position and product type are read once
     * here and reused for every crop intent.
     */
    public LomoCardAdapter(Context context) {
        this.context = context;
        columns = 1;
        // Cards span the screen width minus 25dp on each side.
        contentWidth = DeviceUtils.getScreenWidth() - edgePadding * 2;
        curIndex=((LomoCardListActivity)context).editPosition;
        productType=((LomoCardListActivity)context).productType;
    }

    /**
     * Only updates the data and notifies the listener; callers must redraw the list themselves, as
     * confirmRemove does with notifyDataSetChanged.
     */
    private void removeItem(int position){
        pages.remove(position);
        if(listener != null){
            listener.onItemRemoved(position);
        }
    }

    /********************************UI层面参数设置*********************************/

    @Override
    public int getItemViewType(int position) {
        QuarorixGalleryItem item = getGalleryItem(position);
        return getLayoutType(item);
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two layout types, 0 and 1, so a recycled view comes from a row of the same
        // type and keeps the height it was built with.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = createItemView(position);
        }
        bindItem(position, convertView);

        if(animating && position == getCount() - 1){
            animating = false;
        }
        return convertView;
    }

    private void bindItem(final int position, View convertView) {
        final BaseImageAdapter.ImageViewHolder holder = (BaseImageAdapter.ImageViewHolder) convertView.getTag();
        WashCounterView rootView = (WashCounterView) holder.rootView;
        // The callbacks capture this position, so after a removal the list must be rebound before
        // they point at the right items again.
        rootView.setNumberOperation(new WashCounterView.NumberOperation() {

            @Override
            public void setCount(int count) {
                getGalleryItem(position).setWashNum(count);
                if(listener != null){
                    listener.onWashNumChanged(position, count);
                }
            }

            @Override
            public void confirmRemove() {
                removeItem(position);
                //因为删除了数据，所以必须要刷新数据
                notifyDataSetChanged();
            }

            @Override
            public int getCount() {
                return getGalleryItem(position).getWashNum();
            }
        });
        rootView.setCount(getGalleryItem(position).getWashNum());

        final QuarorixGalleryItem item = getGalleryItem(position);
        if (TextUtils.isEmpty(item.getCropFilePath())) {
            // Uncropped items load the original file, or the lomo path when the file path is a web
            // URL; once an item is cropped, its crop file is used instead.
            holder.url = item.getFilePath().startsWith("http") ? item.getLomoPath() : item.getFilePath();
        } else {
            holder.url = item.getCropFilePath();
        }
        holder.position = position;
        // transformer
        // 还未裁剪的话按原图方向旋转
        holder.rotation = TextUtils.isEmpty(item.getCropFilePath()) ? item.getOrientation() : 0;
        holder.transformer = new BaseImageAdapter.BitmapTransform() {
            @Override
            public Bitmap transform(Bitmap bitmap) {
                // Rotation is applied only to uncropped images. The source bitmap is recycled
                // after the rotated copy is made, so only the returned bitmap may be used.
                if (TextUtils.isEmpty(item.getCropFilePath()) && holder.rotation != 0) {
                    Matrix tempMatrix = new Matrix();
                    tempMatrix.postRotate(holder.rotation);
                    Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), tempMatrix, true);
                    bitmap.recycle();
                    bitmap = rotateBitmap;
                }
                return bitmap;
            }
        };
        holder.scaleType = ImageView.ScaleType.CENTER_CROP;

        // 操作过了
        if (animating && ((LomoCardListActivity) context).editPosition == position) {
            holder.loadedUrl = "";
        }
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LomoCardListActivity) context).editPosition = position;
                // The activity's edit position is set first, so it holds this card's position when
                // the crop screen returns for request code 0.
                Intent intent = new Intent(context, LomoCropActivity.class);
                intent.putExtra("galleryList", ((LomoCardListActivity) context).selectedItems);
                intent.putExtra("galleryItem", item);
                intent.putExtra("curIndex", curIndex);
                intent.putExtra("productType", productType);
                ((Activity) context).startActivityForResult(intent, 0);
            }
        });
        holder.priority = 2;
        bindHolder(holder);
    }

    private QuarorixGalleryItem getGalleryItem(int position) {
        return pages.get(position).items.get(0);
    }

    private View createItemView(int position){
        BaseImageAdapter.ImageViewHolder holder = new BaseImageAdapter.ImageViewHolder();
        RelativeLayout convertView = new RelativeLayout(context);
        WashCounterView rootView = new WashCounterView(context);
        int type = getItemViewType(position);
        int layoutHeight = 0;
        switch (type){
            case 0:
                // With contentWidth 990, type 0 gives a 660-high landscape card and type 1 gives a
                // 1485-high portrait card.
                layoutHeight = (int) ((contentWidth * 1f / 3 * 2));
                break;
            case 1:
                layoutHeight = (int) (contentWidth * 1f / 2 * 3);
                break;
        }

        holder.height = DeviceUtils.pxToDp(layoutHeight);
        holder.width = DeviceUtils.pxToDp(contentWidth);

        AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        convertView.setLayoutParams(param);
        convertView.setPadding(edgePadding, 0, edgePadding, edgePadding);
        convertView.addView(rootView, new RelativeLayout.LayoutParams(contentWidth, layoutHeight));
        holder.rootView = rootView;
        holder.imageView = rootView.getImageView();
        holder.cacheEnabled = true;
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public void refresh(){
        animating = true;
        super.refresh();
    }

    private int getLayoutType(QuarorixGalleryItem item){
        // Maps 0 and 180 degrees to -1 and 90 or 270 degrees to 1, which flips the sign of width
        // minus height for rotated photos. A 4000x3000 photo at 0 degrees gives -1000 and type 0
        // (landscape); at 90 degrees it gives 1000 and type 1 (portrait). A square photo gives
        // type 0.
        int orientation = item.getOrientation() / 90 % 2;//0、180 为正常方向，90、270 为旋转方向
        if(orientation == 0){
            orientation = -1;
        }
        int tmp = orientation * (item.getWidth() - item.getHeight());
        return (tmp <= 0) ? 0 : 1;
    }
}
