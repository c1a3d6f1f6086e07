/*
 * Renders a photo into a T-shirt print area of 1240 by 1840 pixels and produces man and woman
 * preview images from it. showBitmap scales the decoded photo into the edit view and records its
 * size. startProcess decodes the photo again and hands it to ProcessTask, whose processBitmaps
 * writes the full-size print PNG and then each gender preview. buildItems returns the print item
 * plus one item for each preview, all sharing the same upload group id.
 */
package com.quarorix.in.view.y;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import app.resources.DrawableRes;
import app.crop.ImageViewTouch;
import app.crop.RotateZoomView;
import app.image.cache.ImageFileCache;

import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.util.BitmapFileUtils;
import com.quarorix.in.util.DeviceUtils;
import com.quarorix.in.util.TaskExecutor;

import java.util.ArrayList;

class TshirtHelper extends ProductHelper {
    public TshirtHelper(CropEditView editView, QuarorixGalleryItem item) {
        super(editView, item, ProductType.Tshirt);
        printHeight = 1840;
        printWidth = 1240;
    }

    /**
     * Lets the shorter side of the photo shrink to 100 pixels at most; a 1000x1500 photo gives
     * 100/1000 = 0.1. It reads the size that showBitmap stores just before calling it.
     */
    private float computeMinZoom() {
        int min = srcWidth<srcHeight?srcWidth:srcHeight;
        return 100f/min;
    }


    @Override
    Bitmap decodeBitmap(String path) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFileUtils.decodeFile(path);
        } catch (OutOfMemoryError error) {
            Log.d("TshirtHelper", error.toString());
        }
        return bitmap;
    }

    @Override
    public ImageViewTouch createRenderer(Context context) {
        return new RotateZoomView(context);
    }

    @Override
    void showBitmap(Bitmap bitmap){
        srcWidth = bitmap.getWidth();
        srcHeight = bitmap.getHeight();
        // Each side is scaled by the ratio of the photo to the print area; a 2480x3680 photo gives
        // 2 on both axes, so a 500x700 edit area shows it at 1000x1400.
        float sourceRatio = (float)srcWidth / printWidth;
        int editWidth = editView.getEditWidth();
        int editHeight = editView.getEditHeight();
        int showWidth = Math.round(editWidth * sourceRatio);
        int showHeight = Math.round(editHeight * ((float)srcHeight / printHeight));


        Bitmap convertBitmap = Bitmap.createScaledBitmap(bitmap, showWidth, showHeight, false);
        // The input bitmap is unusable after this unless it is convertBitmap itself; only
        // convertBitmap is shown.
        if (convertBitmap != bitmap) {
            bitmap.recycle();
        }

        editView.setCropPadding(printWidth, printHeight, srcWidth, srcHeight);
        editView.setImage(new BitmapDrawable(editView.getResources(), convertBitmap), false, true);
        editView.reset();
        editView.setMinZoom(computeMinZoom());
        editView.setBorderEnable(true);
    }

    @Override
    public void reset() {
        // The background view is added before the edit area is laid out against it.
        editView.addBgView();
        editView.layoutEditArea();
    }

    @Override
    public void startProcess(ProcessCallback callback, Object... obj) {
        // The photo is decoded here on the calling thread, before the task starts, and becomes
        // params[0]; obj[0] must be an Integer position. The task is stored so cancelTask can
        // reach it.
        TaskExecutor.executeTask(task = new ProcessTask(callback, (Integer) obj[0]), loadBitmap(item));
    }

    @Override
    public ArrayList<QuarorixGalleryItem> buildItems(Object... params) {
        int position = (Integer) params[0];
        ArrayList<QuarorixGalleryItem> items = new ArrayList<>();
        //master
        item.setCropFilePath(item.getLomoPath() + ".edit");
        // The master's own image id is its upload group, and both previews copy it so the three
        // items upload as one group.
        item.setUploadGroupImgId(item.getImgId());
        items.add(item);
        //slave of man

        QuarorixGalleryItem manItem = new QuarorixGalleryItem();
        manItem.setImgId(item.getImgId() + "thumbman");
        manItem.setCropFilePath(item.getLomoPath() + ".thumbman");
        manItem.setUploadGroupImgId(item.getUploadGroupImgId());
        manItem.setLastCropMatrix(item.getLastCropMatrix());
        items.add(manItem);
        //slave of woman

        QuarorixGalleryItem womanItem = new QuarorixGalleryItem();
        womanItem.setImgId(item.getImgId() + "thumbwoman");
        womanItem.setCropFilePath(item.getLomoPath()+".thumbwoman");
        womanItem.setUploadGroupImgId(item.getUploadGroupImgId());
        womanItem.setLastCropMatrix(item.getLastCropMatrix());
        items.add(womanItem);

        // Position 0 selects the man preview as the item's thumbnail; any other value selects the
        // woman preview.
        item.setThumbFilePath(position==0? manItem.getCropFilePath(): womanItem.getCropFilePath());
        return items;
    }

    @Override
    void processBitmaps(Bitmap srcBitmap, Bitmap maskBitmap) {

        // Color 0 leaves the background transparent, and the photo is placed with the view's
        // display matrix. The ".edit" PNG must be written before the previews, because
        // saveGenderThumbnail reads it back from disk.
        Bitmap bitmap = composeImage(printWidth, printHeight, false, 0, srcBitmap, editView.getRawDisplayMatrix(), null, null);
        saveBitmap(bitmap, item.getLomoPath() + ".edit", true);
        bitmap.recycle();
        srcBitmap.recycle();

        saveGenderThumbnail(Gender.MAN);
        saveGenderThumbnail(Gender.WOMAN);
    }

    protected boolean saveGenderThumbnail(Gender gender){
        int id = gender == Gender.MAN? DrawableRes.lofterin_tshirt_background_man: DrawableRes.lofterin_tshirt_background_woman;
        if(gender == Gender.MAN){
            // Changes the shared paddingTop field, so the photo sits at a different height on the
            // man and woman backgrounds.
            paddingTop = editView.containerParams.topMargin;
        } else {
            paddingTop = editView.editParams.topMargin;
        }


        ImageFileCache cache = ImageFileCache.getInstance(editView.getContext());
        Bitmap bgBitmap = null;
        Bitmap editBitmap = null;
        try {
            bgBitmap = cache.loadResourceBitmap(id, DeviceUtils.pxToDp(bgWidth), DeviceUtils.pxToDp(bgHeight));
        }catch(Exception e){

        }
        // If the background fails to load, no preview file is written for that gender.
        if(bgBitmap == null) {
            return false;
        }

        float editImageWidth = DeviceUtils.pxToDp(editView.getEditImageWidth());
        try {
            // A failed load leaves editBitmap null, and composeImage then skips it, so the preview
            // shows only the background.
            editBitmap = cache.loadBitmap(item.getLomoPath() + ".edit", (int)editImageWidth);
        }catch (Exception e){

        }

        // The background is drawn first and the print image over it, on a light gray fill.
        Bitmap bitmap = composeImage(editView.getBgImgWidth(), editView.getBgImgHeight(), false, Color.rgb(237,237,237),  editBitmap, null, bgBitmap, null);
        // The preview is saved at half the background size, e.g. 600x800 becomes 300x400.
        Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, (int)bgWidth/2, (int)bgHeight/2, true);
        bitmap.recycle();
        BitmapFileUtils.saveJpeg(bitmap2, item.getLomoPath() + (gender == Gender.MAN? ".thumbman": ".thumbwoman"));
        return true;
    }



}
