/*
 * Lets the user frame one gallery item inside a fixed-size card, save that framing as a JPEG, or
 * swap the item for another picked image. onCreate reads the item and product type, sizes the card
 * in initViews, and starts LoadLomoTask. That task decodes and rotates the image off the main
 * thread and hands it to applyBitmap. Replacing goes through PickerActivity into onActivityResult,
 * which keeps the first item in previousItem and reloads the card. Confirming runs SaveCropTask,
 * which writes the crop beside the item's lomo file and returns the updated item and a state code
 * through setResult.
 */
package com.quarorix.in.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.dialog.ProgressDialog2;
import app.http.HttpUtils;
import media.store.BlogPrefs;

import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.entity.VisitorInfo;
import com.quarorix.in.picker.PickerActivity;
import com.quarorix.in.util.ActivityUtils;
import com.quarorix.in.util.BitmapFileUtils;
import com.quarorix.in.util.CacheFileUtils;
import com.quarorix.in.util.DeviceUtils;
import com.quarorix.in.util.Md5Utils;
import com.quarorix.in.util.ProductTypeUtils;
import com.quarorix.in.util.TaskExecutor;
import com.quarorix.in.view.LomoCardView;
import com.quarorix.in.view.LomoGesturePopup;
import com.netease.mobidroid.DATracker;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class LomoCropActivity extends BaseTrackedActivity {

    /**
     * Target output size of the card. initViews overwrites these and the minimums for the product
     * type, and applyBitmap passes all four to the card.
     */
    public int lomoWidth = 862;
    public int lomoHeight = 862;
    /**
     * Smallest decoded bitmap that isBitmapLargeEnough accepts, measured after rotation.
     */
    public int minLomoWidth = 500;
    public int minLomoHeight = 500;

    private ProgressDialog2 loadingDialog;
    private int curIndex;
    private QuarorixGalleryItem galleryItem;
    /**
     * Replacing sets 2, and a successful save moves 0 to 1 and 2 to 3. For example, replace then
     * confirm returns 3, while confirm alone returns 1.
     */
    private int cropState = 0; //0 - initial, 1 - only edit, 2 - only replace, 3 - edit & replace
    /**
     * The item shown when the screen opened. It is assigned only on the first replacement, so
     * later replacements never overwrite it.
     */
    private QuarorixGalleryItem previousItem;
    /**
     * True once any replacement has happened. onBackPressed reads it, and it is kept across
     * recreation.
     */
    private boolean galleryChanged = false;

    /**
     * Written by SaveCropTask on its worker thread and read in onCropSaved once the task has
     * finished.
     */
    private String cropPath;
    private String md5;

    private int productType;

    private View cancelView;
    private View completeView;
    private View replaceView;
    private LomoCardView lomoCard;
    private View bottomLayout;
    private View middleLayout;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any successful reply carrying data is treated as a picker result; replaceView makes the
        // only startActivityForResult call on this screen.
        if (resultCode == RESULT_OK && data != null) {
            // Drops the framing of the previous image so the new one is laid out from scratch.
            lomoCard.setLastCropMatrix(null);
            // The original's files are kept: a cancel restores it as previousItem.
            if (previousItem != null) {
                // Only items brought in by an earlier replacement reach this point, so their
                // cached crop and lomo files are discarded.
                CacheFileUtils.deleteRecursively(galleryItem.getCropFilePath());
                CacheFileUtils.deleteRecursively(galleryItem.getLomoPath());
            }
            if (previousItem == null) {
                previousItem = galleryItem;
            }
            galleryItem = (QuarorixGalleryItem) data.getSerializableExtra("changeGalleryItem");
            galleryChanged = true;
            cropState = 2;
            // Reloads through a plain execute call, while onCreate goes through TaskExecutor; both
            // end in onLomoLoaded.
            new LoadLomoTask().execute(galleryItem);
        }
    }

    @Override
    public void onBackPressed() {
        if (galleryChanged) {
            // Cancel path: passes the current and the original item to the shared selection
            // manager. This is skipped when nothing was replaced.
            QuarorixInApplication.getInstance().getHelper().getPhotobookState().getSelectionManager().replaceItem(galleryItem, previousItem);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DATracker.enableTracker(this, "YOUR_DATRACKER_APP_KEY", HttpUtils.platformVersion, QuarorixInApplication.getInstance().getAppId());
        setContentView(LayoutRes.lofterin_crop_lomo_layout);
        // Restored state takes priority for index, item and replace state; productType is always read from the
        // launching intent.
        if (savedInstanceState == null) {
            curIndex = getIntent().getIntExtra("curIndex", 0);
            galleryItem = ((QuarorixGalleryItem) getIntent().getSerializableExtra("galleryItem"));
        } else {
            // Restoring the replace bookkeeping keeps a later cancel able to hand back the
            // original item after recreation.
            curIndex = savedInstanceState.getInt("curIndex");
            galleryItem = (QuarorixGalleryItem) savedInstanceState.getSerializable("galleryItem");
            cropState = savedInstanceState.getInt("cropState");
            galleryChanged = savedInstanceState.getBoolean("galleryChanged");
            previousItem = (QuarorixGalleryItem) savedInstanceState.getSerializable("previousItem");
        }
        productType = getIntent().getIntExtra("productType", 0);
        ActivityUtils.trackEvent("inpin_imgreview_imgedit_uv", null, ProductTypeUtils.getCurrentLabel(productType), false);

        // Views and listeners are set up only when an item exists; a missing item returns early
        // below, before lomoCard is touched.
        if (galleryItem != null) {
            initViews();
            setupClickListeners();
        }

        // Created before the early return; both task callbacks cancel it.
        loadingDialog = new ProgressDialog2(this, null);
        if (galleryItem == null || TextUtils.isEmpty(galleryItem.getImgId())) {
            ActivityUtils.showToastWithIcon(this, "图片读取失败", false);
            return;
        }
        // onLomoLoaded dismisses the loading dialog when this decode ends, whether it succeeds or
        // fails.
        TaskExecutor.executeTask(new LoadLomoTask(), galleryItem);

        // Both checks return true while the stored value is still the default "0". The tip
        // therefore appears only for type-one products until the flags are set to "1" just below.
        final boolean needShowTip = ProductTypeUtils.isTypeOne(productType) && needsLandscapeTip() && needsPortraitTip();
        final boolean isLandscape = QuarorixGalleryItem.isLandscape(galleryItem.getWidth(), galleryItem.getHeight(), galleryItem.getOrientation());

        // Either the tip popup or the loading dialog is shown, never both.
        if (needShowTip) {
            // Posting defers the popup until lomoCard is attached, because showAtLocation needs
            // the anchor's window token.
            lomoCard.post(new Runnable() {
                @Override
                public void run() {
                    LomoGesturePopup lomoGesturePopup = new LomoGesturePopup(LomoCropActivity.this, true, isLandscape);
                    lomoGesturePopup.showAtLocation(lomoCard, Gravity.CENTER, 0, 0);
                }
            });
            // Both flags are set together, so one showing of the tip covers both orientations.
            markLandscapeTipShown();
            markPortraitTipShown();
        } else {
            loadingDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Tracking is paused here and resumed in onResume, so it follows the screen's visibility.
        DATracker.getInstance().close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DATracker.getInstance().resume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match what onCreate reads back.
        outState.putInt("curIndex", curIndex);
        outState.putSerializable("galleryItem", galleryItem);
        outState.putInt("cropState", cropState);
        outState.putBoolean("galleryChanged", galleryChanged);
        outState.putSerializable("previousItem", previousItem);
    }

    /**
     * Keyed per visitor id, so each account sees the tip once; a missing key reads as "0".
     */
    private boolean needsLandscapeTip() {
        BlogPrefs sp = new BlogPrefs(QuarorixInApplication.getInstance().getApplication());
        String keyValue = "0";
        return "0".equals(sp.getString("lomo_crop_landscape_tip_key" + VisitorInfo.getUserId(), keyValue));
    }

    private void markLandscapeTipShown() {
        BlogPrefs sp = new BlogPrefs(QuarorixInApplication.getInstance().getApplication());
        sp.saveString("lomo_crop_landscape_tip_key" + VisitorInfo.getUserId(), "1");
    }

    private void markPortraitTipShown() {
        BlogPrefs sp = new BlogPrefs(QuarorixInApplication.getInstance().getApplication());
        sp.saveString("lomo_crop_portrait_tip_key" + VisitorInfo.getUserId(), "1");
    }

    private boolean needsPortraitTip() {
        BlogPrefs sp = new BlogPrefs(QuarorixInApplication.getInstance().getApplication());
        String keyValue = "0";
        return "0".equals(sp.getString("lomo_crop_portrait_tip_key" + VisitorInfo.getUserId(), keyValue));
    }

    /**
     * Must run after initViews, since it dereferences the three button fields that method assigns.
     */
    private void setupClickListeners() {
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        completeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The crop bitmap is taken on the main thread from the card's current framing;
                // only the JPEG write and hashing run on the worker.
                Bitmap b = lomoCard.getCropBitmap(false);
                TaskExecutor.executeTask(new SaveCropTask(), b);
                ActivityUtils.trackEvent("inpin_imgreview_imgedit_confirmclick", null, ProductTypeUtils.getCurrentLabel(productType));
            }
        });

        replaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LomoCropActivity.this, PickerActivity.class);
                intent.putExtra("mode", 1);
                // Items already selected are passed as banned, so the picker can exclude them from
                // the choice.
                intent.putExtra("banGalleryItems", (ArrayList) QuarorixInApplication.getInstance().getHelper().getPhotobookState().getSelectionManager().getSelectedItems());
                intent.putExtra("removeGalleryItem", galleryItem);
                // Request code 0; the reply arrives in onActivityResult.
                startActivityForResult(intent, 0);
                ActivityUtils.trackEvent("inpin_imgreview_imgedit_replaceimgclick");
            }
        });
    }

    private void initViews() {
        cancelView = findViewById(ViewIds.cancel_crop);
        completeView = findViewById(ViewIds.complete_crop);

        replaceView = findViewById(ViewIds.replace_crop);
        bottomLayout = findViewById(ViewIds.bottom_layout);
        middleLayout = findViewById(ViewIds.middle_layout);
        lomoCard = (LomoCardView) findViewById(ViewIds.lomo_card);
        lomoCard.setIsEdit(true);
        // Runs once before the first draw, then removes itself.
        lomoCard.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                lomoCard.getViewTreeObserver().removeOnPreDrawListener(this);
                // 70dp minus 15dp, i.e. a 55dp bottom margin converted to pixels.
                int bottom_margin = DeviceUtils.dpToPx(70.0F) - DeviceUtils.dpToPx(15.0F);
                RelativeLayout.LayoutParams bottomLayoutParams = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
                bottomLayoutParams.bottomMargin = bottom_margin;
                bottomLayout.setLayoutParams(bottomLayoutParams);
                // Returning false cancels this frame, so the view is drawn again with the new
                // margin.
                return false;
            }
        });
        // The card needs the source size and rotation to fit the image.
        lomoCard.setOriWidth(galleryItem.getWidth());
        lomoCard.setOriHeight(galleryItem.getHeight());
        lomoCard.setOrientation(galleryItem.getOrientation());
        if (ProductTypeUtils.isTypeOne(productType)) {
            //冲印一样的长宽
            if (QuarorixGalleryItem.isLandscape(galleryItem.getWidth(), galleryItem.getHeight(), galleryItem.getOrientation())) {
                // Fixed print sizes in a 3:2 ratio, with minimums at half of each side: 1800x1200
                // with at least 900x600 when landscape, and the swapped values when portrait.
                lomoWidth = 1800;
                lomoHeight = 1200;
                minLomoWidth = 900;
                minLomoHeight = 600;
            } else {
                lomoWidth = 1200;
                lomoHeight = 1800;
                minLomoWidth = 600;
                minLomoHeight = 900;
            }

            // Type-one cards have scaling disabled and no frame; the bottom bar is hidden and the
            // middle layout extends to the bottom edge.
            lomoCard.setEnableScale(false);
            lomoCard.setIsNoFrame(true);
            bottomLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams middleLayoutParams = (RelativeLayout.LayoutParams) middleLayout.getLayoutParams();
            middleLayoutParams.bottomMargin = 0;
            middleLayout.setLayoutParams(middleLayoutParams);
            ActivityUtils.trackEvent("EditPrintImgPress");
        } else {
            // Square 862 card with a 500 minimum, scaling enabled and the bottom bar shown.
            lomoWidth = 862;
            lomoHeight = 862;
            minLomoWidth = 500;
            minLomoHeight = 500;
            lomoCard.setEnableScale(true);
            lomoCard.setIsNoFrame(false);
            bottomLayout.setVisibility(View.VISIBLE);
            ActivityUtils.trackEvent("EditedLomoImgPress");
        }
    }

    /**
     * Runs cropAndSave on a worker thread and reports on the main thread through onCropSaved.
     */
    private class SaveCropTask extends AsyncTask<Object, Void, Object> {

        protected Boolean cropAndSave(Object... params) {
            Bitmap b = (Bitmap) params[0];
            if (b == null || b.isRecycled()) {
                return false;
            }

            // The crop sits next to the lomo file with a ".crop" suffix, so saving again
            // overwrites the same path.
            cropPath = galleryItem.getLomoPath() + ".crop";
            //save the crop
            BitmapFileUtils.saveJpeg(b, cropPath);

            File newFile = new File(cropPath);
            // The task fails when no file was written.
            if (!newFile.exists()) {
                return false;
            }
            // The hash of the written file travels back with the item in onCropSaved.
            md5 = Md5Utils.fileMd5(newFile);
            Log.d("LomoCropActivity", "lomo files after crop: " + Arrays.toString(CacheFileUtils.listFilesIn(CacheFileUtils.getCacheDir())));

            return true;
        }

        @Override
        protected void onPostExecute(Object result) {
            onCropSaved((Boolean) result);
        }

        protected void onCropSaved(Boolean aBoolean) {
            // On failure the dialog closes and the screen stays open without a message.
            loadingDialog.cancel();
            if (aBoolean) {
                if (cropState == 0) {
                    cropState = 1;
                } else if (cropState == 2) {
                    cropState = 3;
                }

                Intent intent = new Intent();
                intent.putExtra("state", cropState);
                // Saving the matrix values lets applyBitmap resume this framing when the item is
                // edited again.
                galleryItem.setLastCropMatrix(lomoCard.getImageViewMatrixValues());
                galleryItem.setCropFilePath(cropPath);
                galleryItem.setMd5(md5);
                intent.putExtra("galleryItem", galleryItem);
                // The caller receives the state code and the item updated with matrix, crop path
                // and hash.
                setResult(RESULT_OK, intent);
                finish();
            }
            super.onPostExecute(aBoolean);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object... params) {
            return cropAndSave(params);
        }
    }

    /**
     * Both sides must reach the minimums. For example, 1000x550 against the type-one landscape
     * minimum of 900x600 fails on height.
     */
    public boolean isBitmapLargeEnough(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        return bitmap.getWidth() >= minLomoWidth && bitmap.getHeight() >= minLomoHeight;
    }

    private class LoadLomoTask extends AsyncTask<Object, Void, Object> {

        protected Bitmap decodeLomo(Object... params) {
            QuarorixGalleryItem galleryItem = (QuarorixGalleryItem) params[0];
            // Items whose file path starts with "http" are decoded from their local lomo copy;
            // others are decoded from the file path itself.
            String path = galleryItem.getFilePath().startsWith("http") ? galleryItem.getLomoPath() : galleryItem.getFilePath();
            ProductTypeUtils.isTypeOne(productType);
            Bitmap bitMap;
            try {
                bitMap = BitmapFileUtils.decodeFile(path);
            } catch (OutOfMemoryError oom) {
                Log.e("LomoCropActivity", "OOM: " + oom);
                ActivityUtils.showToastWithIcon(LomoCropActivity.this, "图片尺寸过大，请重新选图", false);
                System.gc();
                return null;
            }
            if (bitMap == null || bitMap.isRecycled()) {
                return null;
            }

            //根据orientation旋转
            if (galleryItem.getOrientation() != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(galleryItem.getOrientation());
                Bitmap operatedBitMap = Bitmap.createBitmap(bitMap, 0, 0, bitMap.getWidth(), bitMap.getHeight(), matrix, true);
                bitMap.recycle();
                bitMap = operatedBitMap;
            }
            return bitMap;
        }

        @Override
        protected Object doInBackground(Object... params) {
            return decodeLomo(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onLomoLoaded((Bitmap) result);
        }

        protected void onLomoLoaded(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // The dialog is cancelled before the null check, so it closes on failure as well.
            loadingDialog.cancel();
            if (bitmap == null || bitmap.isRecycled()) {
                ActivityUtils.showToastWithIcon(LomoCropActivity.this, "图片加载失败", false);
                return;
            }
            applyBitmap(bitmap);
            Log.d("LomoCropActivity", "origin lomo: " + bitmap.getWidth() + "x" + bitmap.getHeight());
        }
    }

    private void applyBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            ActivityUtils.showToastWithIcon(LomoCropActivity.this, "图片加载失败", false);
            return;
        } else if (!isBitmapLargeEnough(bitmap)){
            // A rejected bitmap is never shown, so it is recycled here; the toast names the
            // minimum for the product type.
            if (bitmap != null) {
                bitmap.recycle();
            }
            ActivityUtils.showToastWithIcon(LomoCropActivity.this, "图片尺寸不能小于" + (ProductTypeUtils.isTypeOne(productType) ? "900 x 600" : "500 x 500 px"), false);
            return;
        }
        lomoCard.setIsEnableShowGrid(false);
        // Reapplies the framing saved by an earlier confirm; onActivityResult clears the card's
        // copy when the image is replaced.
        if (galleryItem.getLastCropMatrix() != null) {
            lomoCard.setLastCropMatrix(galleryItem.getLastCropMatrix());
        }
        // Size rules are set before setCropImage so the image is fitted to the current product's
        // card.
        lomoCard.setLomoWidth(lomoWidth);
        lomoCard.setLomoHeight(lomoHeight);
        lomoCard.setMinLomoWidth(minLomoWidth);
        lomoCard.setMinLomoHeight(minLomoHeight);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        lomoCard.setCropImage(drawable, false, true);
    }
}
