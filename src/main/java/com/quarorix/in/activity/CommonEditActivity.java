/*
 * Hosts a crop editor for one gallery item. onCreate takes the item from the saved state, or from
 * the launching intent on a first start, then builds the layout. It waits until the first pre-draw
 * before adding the subclass's crop view. Replace opens the picker and swaps in the returned item,
 * keeping the first original so a back-press can restore the selection. Complete reprocesses the
 * crop only when something changed or no crop file exists, then hands the item back.
 */
package com.quarorix.in.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.dialog.ProgressDialog2;

import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.picker.PickerActivity;
import com.quarorix.in.view.y.CropEditView;
import com.quarorix.in.view.y.ProductHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Shared crop-editing screen where subclasses supply the crop view. The edited item is returned
 * with RESULT_OK.
 */
public abstract class CommonEditActivity extends BaseTrackedActivity {

    protected ProgressDialog2 loadingDialog;

    protected QuarorixGalleryItem galleryItem;
    protected QuarorixGalleryItem originalItem;
    protected CropEditView cropView;

    private View wholeLayout;
    private RelativeLayout middleLayout;
    private View replaceButton;
    private View completeButton;
    private View cancelButton;

    /**
     * Set once a replacement image arrives from the picker, and never cleared afterwards. It
     * forces Complete to reprocess even when the crop matrix still matches.
     */
    boolean cropChanged;

    private void setupLayout() {
        setContentView(LayoutRes.lofterin_common_edit_layout);

        findViews();

        bindListeners();

        // Adding the crop view waits for the first pre-draw, when the layout already has sizes.
        // The listener removes itself so this runs only once. Returning false skips drawing that
        // one frame.
        wholeLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                wholeLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                attachCropView();
                return false;
            }
        });

        loadingDialog = new ProgressDialog2(this, "");
    }

    private void bindListeners() {
        replaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the current product's pick index to 0, then launches the picker in mode
                // 1. The current selection goes along as items to ban and this item as the one to
                // remove. The answer comes back in onActivityResult with request code 0. The raw
                // ArrayList cast needs the selection list to be an ArrayList at runtime, or it
                // throws ClassCastException.
                QuarorixInApplication.getInstance().getCurrentProduct().setPickIndex(0);
                Intent intent = new Intent(CommonEditActivity.this, PickerActivity.class);
                intent.putExtras(getIntent());
                intent.putExtra("mode", 1);
                intent.putExtra("banGalleryItems", (ArrayList) QuarorixInApplication.getInstance().getHelper().getPhotobookState().getSelectionManager().getSelectedItems());
                intent.putExtra("removeGalleryItem", galleryItem);
                startActivityForResult(intent, 0);
            }
        });

        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reprocessing happens when a new image was picked, when the view's matrix differs
                // from the last saved one, or when the crop file path is null or missing.
                // Arrays.equals treats two null matrices as equal. Otherwise the earlier crop
                // output is reused and the item returns at once.
                if (cropChanged
                        || !Arrays.equals(galleryItem.getLastCropMatrix(), cropView.getMatrixValue())
                        || (galleryItem.getCropFilePath() == null || ! new File(galleryItem.getCropFilePath()).exists())) {
                    loadingDialog.show();
                    // Cancel and error only close the dialog, leaving the screen open for another
                    // try. Only onResult finishes the activity and returns the item.
                    cropView.startProcess(new ProductHelper.ProcessCallback() {
                        @Override
                        public void onCancelled() {
                            loadingDialog.cancel();
                        }

                        @Override
                        public void onError() {
                            loadingDialog.cancel();
                        }

                        @Override
                        public void onResult(ArrayList<QuarorixGalleryItem> newItems) {
                            loadingDialog.cancel();
                            returnResult();
                        }
                    });
                } else {
                    returnResult();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void findViews() {
        wholeLayout = findViewById(ViewIds.whole_layout);
        middleLayout = (RelativeLayout) findViewById(ViewIds.middle_layout);
        replaceButton = findViewById(ViewIds.tv_phbook_replace);
        completeButton = findViewById(ViewIds.complete_crop);
        cancelButton = findViewById(ViewIds.cancel_crop);
    }

    /**
     * Returns whatever galleryItem holds now, which may be the replacement from the picker rather
     * than the item that was passed in.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("galleryItem", this.galleryItem);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK swaps the item. The crop matrix is cleared because it belonged to the old
        // image. The original item is kept for the back-press restore, and its extra number
        // carries over.
        if (resultCode == RESULT_OK && intent != null) {
            if (cropView != null) {
                cropView.clearCropMatrix();
            }
            cropChanged = true;
            if (originalItem == null) {
                originalItem = galleryItem;
            }
            // The picker must put changeGalleryItem in its result, because the next line
            // dereferences the item.
            galleryItem = (QuarorixGalleryItem) intent.getSerializableExtra("changeGalleryItem");
            galleryItem.setExtraNum(originalItem.getExtraNum());
            if (cropView != null) {
                cropView.setItem(galleryItem);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Restores the selection by swapping the current item back to the first original. When no
        // replacement was picked, originalItem is null and the selection is left alone.
        if (originalItem != null) {
            QuarorixInApplication.getInstance().getHelper().getPhotobookState().getSelectionManager().replaceItem(galleryItem, originalItem);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.gc();
        // A recreated activity uses the item saved in onSaveInstanceState, including any
        // replacement, instead of the one in the intent. originalItem is not saved, so it starts
        // as null after recreation.
        if (savedInstanceState == null) {
            galleryItem = (QuarorixGalleryItem) getIntent().getSerializableExtra("galleryItem");
        } else {
            galleryItem = (QuarorixGalleryItem) savedInstanceState.getSerializable("galleryItem");
        }
        setupLayout();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("galleryItem", galleryItem);
        super.onSaveInstanceState(outState);
    }

    /**
     * Runs once, from the pre-draw listener. cropView stays null until then, which is why
     * onActivityResult checks it before use.
     */
    protected void attachCropView() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        cropView = createCropView();
        middleLayout.addView(cropView, params);
    }

    /**
     * Subclasses build the crop editor, which is added here to fill the middle layout.
     */
    protected abstract CropEditView createCropView();

}
