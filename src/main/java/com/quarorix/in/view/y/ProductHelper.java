/*
 * Loads, displays and exports a product photo edited in a CropEditView, with subclasses supplying
 * decoding, display and output. loadImage runs LoadTask, which decodes and rotates the item's
 * image off the UI thread and then hands it to the subclass's showBitmap. A subclass's
 * startProcess launches ProcessTask, whose onPreExecute copies the background size and edit
 * padding from the view into shared fields that composeImage reads during processBitmaps. On
 * success the callback receives the items from buildItems, and the running task is kept in task so
 * cancelTask can stop it.
 */
package com.quarorix.in.view.y;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.AsyncTask;

import app.resources.ColorRes;
import app.crop.ImageViewTouch;

import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.util.BitmapFileUtils;
import com.quarorix.in.util.Md5Utils;
import com.quarorix.in.util.TaskExecutor;

import java.io.File;
import java.util.ArrayList;

public abstract  class ProductHelper {
    protected QuarorixGalleryItem item;
    protected CropEditView editView;
    /**
     * Output size in pixels; each subclass sets it in its constructor.
     */
    protected int printWidth;
    protected int printHeight;
    /**
     * Size of the decoded photo, filled in by the subclass's showBitmap.
     */
    protected int srcWidth;
    protected int srcHeight;
    /**
     * These four are copied from the view in ProcessTask.onPreExecute, so they stay 0 until a
     * process task has started and keep the last task's values afterwards.
     */
    protected int bgWidth;
    protected int bgHeight;
    protected int paddingLeft;
    protected int paddingTop;



    public ProductHelper(CropEditView editView, QuarorixGalleryItem item, ProductType type) {
        this.editView = editView;
        this.item = item;
    }





    /**
     * Interrupts the running task and clears the field, so a second call returns false until
     * another task is started.
     */
    public boolean cancelTask(){
        if(task!=null){
            task.cancel(true);
            task=null;
            return true;
        }else{
            return false;
        }

    }


    /**
     * Paints in layers: the background color, then the tag below the photo unless tagOnTop is set,
     * then the photo, then the tag on top if tagOnTop is set. A null matrix stretches that bitmap
     * to fill its area, and a null or recycled bitmap is skipped.
     */
    protected Bitmap composeImage(int width,
                                  int height,
                                  boolean tagOnTop,
                                  int bgColor,
                                  Bitmap srcBitmap,
                                  Matrix srcMatrix,
                                  Bitmap tagBitmap,
                                  Matrix tagMatrix) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // Turns on anti-aliasing and bitmap filtering for every draw on this canvas, which smooths
        // scaled edges.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        canvas.drawColor(bgColor);

        if (!tagOnTop) {
            if (tagBitmap != null &&!tagBitmap.isRecycled()) {
                drawCentered(canvas, tagBitmap, tagMatrix, bgWidth, bgHeight);
            }
        }

        // The photo is sized to the view's edit image and moved by the padding copied from the
        // view, while the tag fills the background area from the origin.
        drawScaled(canvas, srcBitmap, srcMatrix, editView.getEditImageWidth(), editView.getEditImageHeight(), paddingLeft, paddingTop);

        if (tagOnTop) {
            if (tagBitmap != null && !tagBitmap.isRecycled()) {
                drawCentered(canvas, tagBitmap, tagMatrix, bgWidth, bgHeight);
            }
        }

        return bitmap;
    }

    protected Bitmap createThumbnail(Bitmap bitmap){
        Bitmap thumbmanBitmap = Bitmap.createBitmap(200,200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(thumbmanBitmap);

        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        canvas.drawColor(editView.getContext().getResources().getColor(ColorRes.lofterin_post_photo_bg));
        // Fits the background area inside 200x200 and centers it; for 400x600 the scale is
        // min(0.5, 0.333) = 0.333, so offsetX is about 33 and offsetY is 0.
        float widthScale = 200f / bgWidth;
        float heightScale = 200f / bgHeight;
        float scale = Math.min(widthScale, heightScale);
        float offsetX = (200 - bgWidth*scale)/2;
        float offsetY = (200 - bgHeight*scale)/2;
        Matrix matrixThumb = new Matrix();
        matrixThumb.postScale(scale,scale);
        matrixThumb.postTranslate(offsetX,offsetY);
        canvas.drawBitmap(bitmap, matrixThumb, null);
        // Writes to the same ".thumbman" path that TshirtHelper uses for the man preview.
        BitmapFileUtils.saveAsPng(thumbmanBitmap, item.getLomoPath() + ".thumbman");
        return thumbmanBitmap;
    }

    /**
     * Replacing the item starts a new load right away.
     */
    public void setItem(QuarorixGalleryItem item) {
        this.item = item;
        loadImage();
    }

    private void drawCentered(Canvas canvas, Bitmap tagBitmap, Matrix tagMatrix, int imageWidth, int imageHeight) {
        drawScaled(canvas, tagBitmap, tagMatrix, imageWidth, imageHeight, 0, 0);
    }

    /**
     * A null matrix becomes one that stretches the bitmap to exactly imageWidth x imageHeight and
     * then moves it by the offset; a given matrix is used as it is, and the offset is ignored.
     */
    private void drawScaled(Canvas canvas, Bitmap tagBitmap, Matrix tagMatrix, int imageWidth, int imageHeight, float offsetx, float offsety) {
        if(tagBitmap == null || tagBitmap.isRecycled()){
            return;
        }
        if(tagMatrix == null){
            float widthScale = (float)imageWidth / (float)tagBitmap.getWidth();
            float heightScale = (float)imageHeight / (float)tagBitmap.getHeight();
            tagMatrix = new Matrix();
            tagMatrix.postScale(widthScale,heightScale);
            tagMatrix.postTranslate(offsetx, offsety);
        }
        canvas.drawBitmap(tagBitmap, tagMatrix, null);
    }

    protected void saveBitmap(Bitmap bitmap, String filename, boolean png) {
        if (png) {
            BitmapFileUtils.saveAsPng(bitmap, filename);
        } else {
            BitmapFileUtils.saveJpeg(bitmap, filename);
        }
        File file = new File(filename);
        // The item's MD5 is updated only if the file exists after the write.
        if(file.exists()){
            item.setMd5(Md5Utils.fileMd5(file));
        }
    }

    public void loadImage(){
        // The view is notified before the background load starts.
        editView.onReady();
        TaskExecutor.executeTask(new LoadTask());
    }

    /**
     * doInBackground decodes on a worker thread, and onPostExecute passes the result to onLoaded
     * on the UI thread.
     */
    public class LoadTask extends AsyncTask{

        @Override
        protected Object doInBackground(Object[] params) {
            return loadBitmap(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onLoaded((Bitmap) o);
        }

        protected Bitmap loadBitmap(Object[] params) {
            return ProductHelper.this.loadBitmap(item);
        }

        protected void onLoaded(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // The view is told about every result, null included, before the null check.
            editView.onBitmapLoaded(bitmap);
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }

            showBitmap(bitmap);

            editView.onLayoutChanged();
        }

    }

    /**
     * Returns null when decoding fails; otherwise returns a bitmap already turned upright by the
     * item's orientation.
     */
    protected Bitmap loadBitmap(QuarorixGalleryItem item) {

        Bitmap bitmap = null;
        String path = null;
        // Remote items are read from their local copy at the lomo path, not from the URL.
        if(item.getFilePath().startsWith("http")){
            path = item.getLomoPath();
        }else{
            path = item.getFilePath();
        }
        bitmap = decodeBitmap(path);

        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }

        if (item.getOrientation() != 0) {
            Matrix localMatrix = new Matrix();
            localMatrix.postRotate(item.getOrientation());
            Bitmap srcBitMap = bitmap;

            bitmap = Bitmap.createBitmap(srcBitMap, 0, 0, srcBitMap.getWidth(), srcBitMap.getHeight(), localMatrix, true);

            // The unrotated decode is recycled once the rotated copy exists, so only the returned
            // bitmap stays valid.
            srcBitMap.recycle();
        }
        return bitmap;
    }

    abstract Bitmap decodeBitmap(String path);

    abstract ImageViewTouch createRenderer(Context context);

    abstract void reset();

    /**
     * Set by subclasses when they start a process and cleared by cancelTask.
     */
    protected ProcessTask task;

    abstract void showBitmap(Bitmap bitmap);

    abstract void processBitmaps(Bitmap srcBitmap, Bitmap maskBitmap);

    abstract void startProcess(ProcessCallback processCallback, Object... obj);

    abstract ArrayList<QuarorixGalleryItem> buildItems(Object... obj);

    protected enum Gender {
        MAN, WOMAN
    }


    public interface ProcessCallback {
        public void onResult(ArrayList<QuarorixGalleryItem> items);

        public void onCancelled();

        public void onError();
    }

    public enum ProductType {
        Tshirt, Pshell, Calendar

    }

    /**
     * Runs a subclass's processBitmaps on a worker thread and reports the result to a
     * ProcessCallback.
     */
    class ProcessTask extends AsyncTask {

        ProcessCallback callback;
        /**
         * Passed to buildItems on success; TshirtHelper uses it to pick the thumbnail.
         */
        int position;

        public ProcessTask(ProcessCallback callback) {
            this(callback, 0);
        }

        public ProcessTask(ProcessCallback callback, int position) {
            this.callback = callback;
            this.position = position;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return runProcess(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onResult((Boolean) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the worker only reads these copies
            // and never queries the view.
            bgWidth = editView.getBgImgWidth();
            bgHeight = editView.getBgImgHeight();
            paddingLeft = editView.getEditPaddingLeft();
            paddingTop = editView.getEditPaddingTop();
        }

        /**
         * params[0] must be the source bitmap and params[1], if present, the mask. Cancellation is
         * checked before and after processing, and onCancelled runs here on the worker thread. Any
         * exception becomes a false result.
         */
        protected Boolean runProcess(Object[] params) {
            if (this.isCancelled()) {
                this.callback.onCancelled();
                return false;
            }
            try {
                boolean success = true;

                Bitmap srcBitmap = (Bitmap) params[0];
                Bitmap maskBitmap = null;

                if (params.length > 1) {
                    maskBitmap = (Bitmap) params[1];
                }

                if (srcBitmap == null || srcBitmap.isRecycled()) {
                    return false;
                }

                processBitmaps(srcBitmap, maskBitmap);

                if (this.isCancelled()) {
                    this.callback.onCancelled();
                    return false;
                }
                return success;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * A false result, including one from cancellation or a missing source, goes to onError.
         */
        protected void onResult(Boolean success) {
            if(success) {
                callback.onResult(ProductHelper.this.buildItems(this.position));
                super.onPostExecute(success);
            }else{
                callback.onError();
            }
        }
    }
}
