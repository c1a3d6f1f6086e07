/*
 * Lists the photos picked for a print product so the user can review, remove or re-edit them and
 * set their print counts, then prepares every photo for upload. Each row of the list shows one or
 * two photos, depending on which adapter the product type selects, and the adapter reports edits
 * and removals through the page listener methods here. selectedItems is the single list the
 * adapters, the title and the upload step all read; it survives recreation through the saved
 * state. Upload runs a background task that crops to the product size every photo that has no crop
 * file yet, writes the crop as a JPEG and records its path and md5 on the item, then opens the
 * upload screen with the whole list. A pay broadcast closes this screen.
 */
package com.quarorix.in.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.dialog.ProgressDialog2;
import app.resources.LayoutRes;
import app.resources.ViewIds;

import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.util.ActivityUtils;
import com.quarorix.in.util.BitmapFileUtils;
import com.quarorix.in.util.Md5Utils;
import com.quarorix.in.util.TaskExecutor;
import com.quarorix.in.view.LomoCardAdapter;
import com.quarorix.in.view.LomoCardAdapter2;
import com.quarorix.in.view.PageGroupAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Review of the picked Lomo cards (type 0, a two-column grid of square cards) or six-inch prints
 * (type 1, one print per row with its print count). A card tap opens LomoCropActivity; "upload"
 * gives every photo the user did not crop a centred crop of the product's size, then opens
 * UploadLomoActivity with the photos.
 */
public class LomoCardListActivity extends BaseTrackedActivity implements PageGroupAdapter.PageClickListener {

    /** Position of the card last opened for editing; read and written by the adapters. */
    public int editPosition;
    /**
     * Read from the intent's productType extra: 1 selects the one-column adapter and the 1200x1800
     * print size, any other value the two-column adapter and 862x862.
     */
    public int productType;
    public ArrayList<QuarorixGalleryItem> selectedItems;

    private PageGroupAdapter adapter;
    private TextView titleView;
    private ProgressDialog2 progressDialog;
    private AsyncTask cropTask;

    /**
     * Closes this screen when the pay broadcast arrives; it is registered in onCreate and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        productType = getIntent().getIntExtra("productType", 0);
        if (savedInstanceState != null) {
            // The saved list takes precedence over the intent's, so edits survive recreation of
            // the activity.
            selectedItems = (ArrayList<QuarorixGalleryItem>) savedInstanceState.getSerializable("selGalleryItems");
            editPosition = savedInstanceState.getInt("editPosition");
        }
        if (selectedItems == null) {
            selectedItems = (ArrayList<QuarorixGalleryItem>) getIntent().getSerializableExtra("selGalleryItems");
        }
        if (selectedItems == null || selectedItems.isEmpty()) {
            // Without photos there is nothing to review; the early return also skips the content
            // view and the receiver registration.
            finish();
            return;
        }
        // every photo is printed at least once
        for (QuarorixGalleryItem item : selectedItems) {
            if (item.getWashNum() < 1) {
                item.setWashNum(1);
            }
        }
        setContentView(LayoutRes.lofterin_lomo_card_list);
        titleView = (TextView) findViewById(ViewIds.nav_bar_title);
        findViewById(ViewIds.back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(ViewIds.next_txt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUpload();
            }
        });
        // The adapter class fixes the column count bindPages uses.
        adapter = productType == 1 ? new LomoCardAdapter(this) : new LomoCardAdapter2(this);
        adapter.setListener(this);
        bindPages();
        ((ListView) findViewById(ViewIds.listview)).setAdapter(adapter);
        updateTitle();
        progressDialog = new ProgressDialog2(this);
        progressDialog.setCancelable(false);
        registerReceiver(finishReceiver, new IntentFilter("com.quarorix.in.pay"));
        ActivityUtils.trackEvent("inpin_imgreview_uv", false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("selGalleryItems", selectedItems);
        outState.putInt("editPosition", editPosition);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cropTask != null) {
            cropTask.cancel(true);
        }
        if (adapter != null) {
            // adapter is set only when onCreate got past the early finish, which is also the only
            // path that registers the receiver.
            unregisterReceiver(finishReceiver);
        }
    }

    /** Splits the photos into rows of the adapter's column count. */
    private void bindPages() {
        // Example: five photos in two columns give the rows [0,1], [2,3] and [4].
        int columns = adapter instanceof LomoCardAdapter2 ? 2 : 1;
        List<PageGroupAdapter.PageGroup> pages = new ArrayList<>();
        for (int i = 0; i < selectedItems.size(); i += columns) {
            List<QuarorixGalleryItem> row = new ArrayList<>(
                    selectedItems.subList(i, Math.min(i + columns, selectedItems.size())));
            pages.add(new PageGroupAdapter.PageGroup(row));
        }
        adapter.setPages(pages);
        adapter.refresh();
    }

    private void updateTitle() {
        int prints = 0;
        for (QuarorixGalleryItem item : selectedItems) {
            prints += item.getWashNum();
        }
        // Product type 1 shows the sum of all print counts, the other types only the number of
        // photos.
        titleView.setText(productType == 1 ? "共" + prints + "张" : selectedItems.size() + "张");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 returns an edited item for the card at editPosition; a stale or out-of-range
        // position drops the result.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null) {
            QuarorixGalleryItem item = (QuarorixGalleryItem) data.getSerializableExtra("galleryItem");
            if (item == null || editPosition < 0 || editPosition >= selectedItems.size()) {
                return;
            }
            // The edited item keeps the print count of the item it replaces, and never less than
            // one.
            item.setWashNum(Math.max(1, selectedItems.get(editPosition).getWashNum()));
            selectedItems.set(editPosition, item);
            adapter.setItemAt(editPosition, item);
            adapter.refresh();
        }
    }

    @Override
    public void onItemRemoved(int position) {
        // Only the list and the title change here; an empty list closes the screen.
        selectedItems.remove(position);
        updateTitle();
        if (selectedItems.isEmpty()) {
            finish();
        }
    }

    @Override
    public void onWashNumChanged(int position, int count) {
        // The title sums getWashNum over the items, so the new count is read from the item, not
        // from the count argument.
        updateTitle();
    }

    @Override
    public void onPageClick(int position) {
        editPosition = position;
    }

    @Override
    public void onPageMove(int fromPosition, int toPosition) {
    }

    private void startUpload() {
        // A second tap while a crop task is still pending or running is ignored.
        if (cropTask != null && cropTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }
        progressDialog.show();
        cropTask = TaskExecutor.executeTask(new CardCropTask());
    }

    /** Centre-crops every photo without a crop file to the product's print size. */
    private class CardCropTask extends AsyncTask<Object, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Object... params) {
            try {
                for (QuarorixGalleryItem item : selectedItems) {
                    // A cancel from onDestroy ends the loop before the next photo and reports
                    // failure.
                    if (isCancelled()) {
                        return false;
                    }
                    // A photo whose crop file still exists, whether it was cropped by hand or by
                    // an earlier run, is kept as it is.
                    if (!TextUtils.isEmpty(item.getCropFilePath()) && new File(item.getCropFilePath()).exists()) {
                        continue;
                    }
                    // The first photo that fails stops the whole task, so none of the later photos
                    // are cropped in this run.
                    if (!cropItem(item)) {
                        return false;
                    }
                }
                return true;
            } catch (Exception e) {
                Log.d("LomoCardListActivity", e.toString());
            } catch (Error error) {
                Log.d("LomoCardListActivity", error.toString());
            }
            return false;
        }

        private boolean cropItem(QuarorixGalleryItem item) {
            // remote images are read from their cache copy
            String filePath = item.getFilePath().startsWith("http") ? item.getLomoPath() : item.getFilePath();
            boolean landscape = QuarorixGalleryItem.isLandscape(item.getWidth(), item.getHeight(), item.getOrientation());
            // Type 1 prints follow the photo's shape; for example, a portrait photo gets
            // 1200x1800.
            int width = productType == 1 ? (landscape ? 1800 : 1200) : 862;
            int height = productType == 1 ? (landscape ? 1200 : 1800) : 862;
            // the box is given in the file's own (unrotated) orientation
            boolean turned = item.getOrientation() % 180 != 0;
            // A photo rotated by 90 or 270 is stored with its axes swapped, so the box's width and
            // height are swapped to match the file.
            Bitmap bitmap = BitmapFileUtils.decodeSampledToBox(filePath, turned ? height : width, turned ? width : height);
            if (bitmap == null) {
                return false;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(item.getOrientation());
            float srcWidth = turned ? bitmap.getHeight() : bitmap.getWidth();
            // Width and height as the photo will appear after rotation.
            float srcHeight = turned ? bitmap.getWidth() : bitmap.getHeight();
            // rotates about the origin, then moves the rotated image back to (0, 0)
            RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(bounds);
            // Example: a 1600x1200 bitmap at 90 degrees maps to (-1200, 0, 0, 1600); moving it by
            // +1200 puts it at (0, 0, 1200, 1600).
            matrix.postTranslate(-bounds.left, -bounds.top);
            // fills the target, the overflow is cut equally on both sides
            float scale = Math.max(width / srcWidth, height / srcHeight);
            matrix.postScale(scale, scale);
            matrix.postTranslate((width - srcWidth * scale) / 2, (height - srcHeight * scale) / 2);

            Bitmap target = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(target);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.drawBitmap(bitmap, matrix, null);
            bitmap.recycle();

            // The crop is written beside the cached copy under the cached copy's path plus a
            // suffix.
            String cropPath = item.getLomoPath() + ".crop";
            BitmapFileUtils.saveJpeg(target, cropPath);
            target.recycle();
            File cropFile = new File(cropPath);
            // The save's result is checked only by whether the file exists afterwards.
            if (!cropFile.exists()) {
                return false;
            }
            item.setCropFilePath(cropPath);
            // The md5 is taken from the crop file, not from the source photo.
            item.setMd5(Md5Utils.fileMd5(cropFile));
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressDialog.dismiss();
            // A null result counts as failure; the error toast leaves the user here to edit the
            // photos by hand.
            if (!Boolean.TRUE.equals(result)) {
                ActivityUtils.showToastWithIcon(LomoCardListActivity.this, "图片自动裁剪出错，请手动编辑", false);
                return;
            }
            Intent intent = new Intent(LomoCardListActivity.this, UploadLomoActivity.class);
            // The upload screen gets all of this screen's extras, with the item list replaced by
            // the updated one carrying the crop paths.
            intent.putExtras(getIntent());
            intent.putExtra("selGalleryItems", selectedItems);
            startActivity(intent);
        }
    }
}
