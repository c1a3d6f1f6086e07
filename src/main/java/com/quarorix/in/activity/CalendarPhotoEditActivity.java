/*
 * Photo crop screen for a calendar page that builds a CropEditView for the Calendar product type
 * from the inherited gallery item, a decoded mask image and fixed size and ratio values. It ties
 * the inherited loading dialog to that view, showing it in onReady and cancelling it in
 * onLayoutChanged.
 */
package com.quarorix.in.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import app.resources.DrawableRes;

import com.quarorix.in.util.ActivityUtils;
import com.quarorix.in.view.y.CropEditView;
import com.quarorix.in.view.y.ProductHelper;

public class CalendarPhotoEditActivity extends CommonEditActivity {

    @Override
    protected CropEditView createCropView() {
        // The mask is decoded from resources each time a crop view is created.
        Bitmap maskBitmap = BitmapFactory.decodeResource(getResources(), DrawableRes.lofterin_calendr_photo_bg);
        int[] sourceLimit = new int[]{6, 6, 7, 46};
        return new CropEditView(this, ProductHelper.ProductType.Calendar, galleryItem, maskBitmap,702,450, sourceLimit, 0.204f, 0.439f, 0.946f){
            @Override
            protected void onReady() {
                CalendarPhotoEditActivity.this.loadingDialog.show();
            }

            @Override
            protected void onLayoutChanged() {
                CalendarPhotoEditActivity.this.loadingDialog.cancel();
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.trackEvent("inpin_imgreview_canlendarpicedit_uv",false);
    }
}
