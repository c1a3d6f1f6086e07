/*
 * Lays gallery items out as a grid in which each adapter row holds up to three items. mergeItems
 * packs a flat list of items into rows, filling the last row before starting a new one, and
 * replaceData and appendData use it in multi-item mode. createHolder gives each row three
 * sub-holders for the fixed wrapper views, and convert binds each sub-holder to the item in its
 * column. Selection overlays follow the shared AlbumPresenter's mode and selection manager. In
 * album mode an uncached image is shown half-selected while it downloads, and its row is redrawn
 * when the download ends.
 */
package com.quarorix.in.picker;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.resources.DrawableRes;
import app.resources.ViewIds;
import app.album.ui.AlbumPresenter;
import app.http.ImageDownloader;
import app.res.pick.PickConfig;
import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.entity.QuarorixGalleryImage;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.pull2refresh.BaseRecyclerAdapter2;
import com.quarorix.in.pull2refresh.BaseViewHolder;
import com.quarorix.in.util.DeviceUtils;
import com.quarorix.in.view.BaseImageAdapter;
import com.quarorix.in.view.ImageRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Each adapter row is one QuarorixGalleryImage holding up to COLUMN_COUNT items, drawn into three
 * fixed sub-cells.
 */
public class GalleryImageAdapter extends BaseRecyclerAdapter2<QuarorixGalleryImage> implements ImageRecyclerAdapter.VisibleHolderListener
{


    /**
     * The shared presenter supplies the mode checks, the cell click listener and the selection
     * lookups used in convert and addImageHolder.
     */
    private AlbumPresenter pickerState;

    /**
     * Side of each square cell in pixels: the screen width minus one margin on each side, divided
     * by the columns. Example: a 1080 px screen gives (1080 - 2) / 3 = 359 px.
     */
    private int itemSize;

    /**
     * convert turns this back into pixels for the requested image width and height.
     */
    private int itemSizeDp;

    /**
     * The current product, captured once at construction. Its config decides whether images that
     * are not allowed still get downloaded.
     */
    private PickConfig albumState;



    public GalleryImageAdapter(Activity context, int layoutResId, List data, AlbumPresenter pickerState) {
        super(layoutResId, data);
        this.pickerState = pickerState;
        itemSize = (DeviceUtils.getScreenWidth() - (MARGIN_WIDTH << 1)) / COLUMN_COUNT;
        itemSizeDp = DeviceUtils.pxToDp(itemSize);
        this.albumState = QuarorixInApplication.getInstance().getCurrentProduct();
    }

    @Override
    protected void convert(BaseViewHolder helper, QuarorixGalleryImage item) {
        final List<QuarorixGalleryItem> imgList = item.getImsList();
        for (BaseImageAdapter.ImageViewHolder subHolder : helper.subHolders) {
            GalleryItemHolder holder = (GalleryItemHolder) subHolder;
            // Each sub-holder records its row's position, so the download callback can redraw the
            // whole row.
            holder.position = helper.position;

            // position2 is the fixed column, 0 to 2. In a last row with fewer than three items,
            // the extra cells are hidden and their listener and tag are cleared, so stale items
            // cannot be clicked.
            if (holder.position2 >= imgList.size()) {
                holder.itemView.setOnClickListener(null);
                holder.itemView.setTag(null);
                holder.itemView.setVisibility(View.GONE);
                setSelectionState(holder, NONE);
            } else {
                holder.itemView.setVisibility(View.VISIBLE);
                final QuarorixGalleryItem data = imgList.get(holder.position2);
                holder.item = data;

                holder.itemView.setOnClickListener(pickerState.getItemClickListener());

                // Stores the holder as the view's tag, so a listener that receives the view can
                // reach its item and positions.
                holder.itemView.setTag(holder);
                boolean isAllowed = QuarorixInApplication.getInstance().getCurrentProduct().isItemAllowed(data);

                holder.tooSmallWarning.setVisibility(isAllowed ? View.GONE : View.VISIBLE);


                holder.url = data.getFilePath();
                holder.rotation = data.getOrientation();
                holder.width = DeviceUtils.dpToPx(itemSizeDp);
                holder.height = DeviceUtils.dpToPx(itemSizeDp);
                holder.cacheEnabled = true;
                holder.showFailureImage = false;


                bindHolder(holder);
                int selectedState = NONE;
                // In album mode, an uncached image is marked half-selected and downloaded. This
                // applies when the image is allowed, or to any image when the config is enabled.
                if (pickerState.isAlbumMode()) {
                    if (isAllowed || albumState.getCurConfig().isEnabled()) {
                        if (!imageLoader.isCached(holder.url, 0, 0)) {
                            selectedState = HALF_SELECTED;
                            downloadImage(holder);
                        }
                    }
                }
                // Preview and selecting marks override the half-selected state, so a selected
                // image that is still downloading shows as selected.
                if (pickerState.isPreviewMode() && pickerState.getSelectionManager().isPreviewSelected(data)) {
                    selectedState = SELECTED;
                } else if (pickerState.isSelectingMode()
                        && pickerState.getSelectionManager().isSelected(data)) {
                    selectedState = MUTI_SELECTED;
                }
                setSelectionState(holder, selectedState);
            }
        }
    }


    @Override
    protected BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        // Every row view gets exactly three sub-holders, in column order 0, 1, 2, which matches
        // COLUMN_COUNT.
        BaseViewHolder helper = super.createHolder(parent, viewType);
        addImageHolder(helper, helper.getRootView().findViewById(ViewIds.img_wrapper0), 0);
        addImageHolder(helper, helper.getRootView().findViewById(ViewIds.img_wrapper1), 1);
        addImageHolder(helper, helper.getRootView().findViewById(ViewIds.img_wrapper2), 2);
        return helper;
    }

    /**
     * Holder for one cell. position2 is its fixed column, while position, item and the image
     * fields are set again on each convert.
     */
    public static class GalleryItemHolder extends BaseImageAdapter.ImageViewHolder {
        public int position2;
        public View selectedOverlay;
        public ImageView selectedSeqView;
        public ImageView tooSmallWarning;
        public Object item;


        public GalleryItemHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onHolderVisible(BaseImageAdapter.ImageViewHolder holder) {
        // Rows without sub-holders are skipped. Otherwise each cell rebinds its image using the
        // url and size that convert stored.
        if (holder.subHolders.size() == 0)
            return;

        for (BaseImageAdapter.ImageViewHolder subHolder : holder.subHolders) {
            bindHolder(subHolder);
        }
    }



    private void addImageHolder(BaseViewHolder helper, View itemView, int position) {
        GalleryItemHolder holder = new GalleryItemHolder(itemView);
        holder.position2 = position;

        holder.imageView = (ImageView) itemView.findViewById(ViewIds.image_img);
        holder.selectedOverlay = itemView.findViewById(ViewIds.image_selected_layout);

        holder.selectedSeqView = (ImageView) itemView.findViewById(ViewIds.image_selected_seq);

        holder.tooSmallWarning = (ImageView) itemView.findViewById(ViewIds.too_small_warning);

        // In preview mode the overlay gets a plain translucent colour, and the sequence view is
        // hidden when the holder is created.
        if (pickerState.isPreviewMode()) {
            holder.selectedOverlay.setBackgroundColor(Color.parseColor("#ccffffff"));
            holder.selectedSeqView.setVisibility(View.GONE);
        }
        // Keeps cells square by giving the wrapper itemSize for both width and height.
        android.view.ViewGroup.LayoutParams params = itemView.getLayoutParams();
        params.width = params.height = itemSize;
        itemView.setLayoutParams(params);

        helper.subHolders.add(holder);
    }


    /**
     * States applied by setSelectionState. convert uses HALF_SELECTED for an image that is still
     * downloading.
     */
    private static final int NONE = 0;
    private static final int MUTI_SELECTED = 1;
    private static final int SELECTED = 2;
    private static final int HALF_SELECTED = 3;

    private static final int COLUMN_COUNT = 3;

    private static final int MARGIN_WIDTH = 1;


    /**
     * NONE hides only the overlay and leaves selectedSeqView untouched.
     */
    private void setSelectionState(GalleryItemHolder holder, int state) {
        switch (state) {
            case SELECTED:
                holder.selectedOverlay.setVisibility(View.VISIBLE);
                holder.selectedOverlay.setBackgroundColor(Color.parseColor("#CCFFFFFF"));
                holder.selectedSeqView.setVisibility(View.GONE);
                break;
            case HALF_SELECTED:
                holder.selectedOverlay.setVisibility(View.VISIBLE);
                holder.selectedOverlay.setBackgroundColor(Color.argb(127, 255, 255, 255));
                holder.selectedSeqView.setVisibility(View.GONE);
                break;
            case NONE:
                holder.selectedOverlay.setVisibility(View.GONE);
                break;
            case MUTI_SELECTED:
                holder.selectedOverlay.setVisibility(View.VISIBLE);
                holder.selectedOverlay.setBackgroundResource(DrawableRes.lofterin_album_muti_selected_bg);
                holder.selectedSeqView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }


    /**
     * The callback compares the loaded URL with the holder's current url, ignoring case, so a
     * holder rebound to another image does not redraw the wrong row. On a match, the row at
     * holder.position is redrawn and convert checks the cache again.
     */
    private void downloadImage(final GalleryItemHolder holder) {
        imageLoader.displayImageInto(holder.url,
                new ImageDownloader.ImageCallbackAdapter() {
                    @Override
                    public void onImageLoaded(Object obj, String url) {
                        if (url.equalsIgnoreCase(holder.url)) {
                            notifyItemChanged(holder.position);
                        }
                    }

                    @Override
                    public void onProgress(int uploadProgress, String url) {
                    }

                    @Override
                    public void onDecoded(long time, String url) {

                    }

                    @Override
                    public boolean isCancelled() {
                        return false;
                    }

                    @Override
                    public boolean isDisabled() {
                        return true;
                    }
                }, 0, 0, true, null, 0);
    }

    /**
     * Adds each new item to the last row of oldImgs, changing that list in place, and starts a new
     * row when the list is empty or the last row already holds COLUMN_COUNT items. Example: rows
     * [a,b] plus items c,d,e give [a,b,c] and [d,e]. Returns the same list, or null when either
     * argument is null.
     */
    public List<QuarorixGalleryImage> mergeItems(List<QuarorixGalleryImage> oldImgs, List<QuarorixGalleryItem> newImgs) {
        if (oldImgs == null || newImgs == null)
            return null;
        for (QuarorixGalleryItem newItem : newImgs) {
            QuarorixGalleryImage goodImgItem = null;
            if (oldImgs.size() > 0) {
                goodImgItem = oldImgs.get(oldImgs.size() - 1);
            } else {
                goodImgItem = new QuarorixGalleryImage();
                oldImgs.add(goodImgItem);
            }
            if (goodImgItem.getImsList().size() >= COLUMN_COUNT) {
                goodImgItem = new QuarorixGalleryImage();
                oldImgs.add(goodImgItem);
            }
            goodImgItem.addGalleryItem(newItem);
        }

        return oldImgs;
    }



    /**
     * Without multi-item mode, data is taken as ready-made rows. With it, data is a flat list of
     * QuarorixGalleryItem, packed after clearData into the list that getItems returns.
     */
    public void replaceData(List data, boolean isMultItemMode) {
        if (!isMultItemMode) {
            super.setItems(data);
            return;
        }
        try {
            clearData();
            List<QuarorixGalleryImage> result = mergeItems(getItems(),
                    (ArrayList) data);

            super.setItems(result);
        } catch (ClassCastException e) {
            throw new ClassCastException("setNewData error!");
        }
    }

    /**
     * In multi-item mode the partly filled last row is filled first, so an existing row can change
     * as well as new rows being added.
     */
    public void appendData(List data, boolean isMultItemMode, boolean showLoading) {
        if (!isMultItemMode) {
            super.addItems(data);
            return;
        }
        try {
            // The new items are merged into the list getItems returns, so only an append
            // notification follows.
            mergeItems(getItems(),
                    (ArrayList) data);
            notifyDataAppended(showLoading);
        } catch (ClassCastException e) {
            throw new ClassCastException("addNewData error!");
        }

    }

    /**
     * Redraws the first row that holds an item with imgId. The outer loop stops after that row, so
     * later rows are not scanned.
     */
    public void notifyImageChanged(String imgId) {

        boolean flag =false;

        for (int i = 0; i < getItems().size() && !flag; ++i) {

            List<QuarorixGalleryItem> image = (getItems().get(i)).getImsList();
            for (int j = 0; j < image.size(); ++j) {
                if (imgId.equals(image.get(j).getImgId())) {
                    notifyItemChanged(i);
                    flag = true;
                }
            }

        }
    }
}
