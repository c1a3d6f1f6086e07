/*
 * Shows the chosen photobook pages in a two-column grid laid over a background list, and lets the
 * user edit pages and the cover, reorder pages by long-press drag and start an upload. The page
 * list and cover item are shared state: both adapters get the same list object, the state is saved
 * across recreation, and on back it is written to the app-wide photobook selection. Upload runs
 * CoverCropTask in the background. The task renders each uncropped page into a 1360-pixel square
 * JPEG in the cache. onCropResult then puts the cover first and opens UploadLomoActivity.
 */
package com.quarorix.in.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.dialog.ConfirmPopup;
import app.dialog.ProgressDialog2;
import app.album.ui.AlbumPresenter;

import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.util.ActivityUtils;
import com.quarorix.in.util.BitmapFileUtils;
import com.quarorix.in.util.CacheFileUtils;
import com.quarorix.in.util.DeviceUtils;
import com.quarorix.in.util.TaskExecutor;
import com.quarorix.in.view.DragCallback;
import com.quarorix.in.view.LongPressTouchListener;
import com.quarorix.in.view.PhotoBookAdapter;
import com.quarorix.in.view.PhotoBookSpreadAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity owns selectedItems and coverItem. Page edits come back through onActivityResult,
 * and back navigation returns both values to the caller.
 */
public class PhBookListActivity extends BaseTrackedActivity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 101 means one page was edited, and its result replaces the entry at
        // selectedIndex. Any other successful request is treated as a cover result.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 101) {
                System.gc();
                QuarorixGalleryItem quarorixGalleryItem = (QuarorixGalleryItem) data.getSerializableExtra("galleryItem");
                // selectedIndex must already point at the page that was opened for editing, or
                // set() replaces the wrong page or throws.
                selectedItems.set(selectedIndex, quarorixGalleryItem);

                gridAdapter.refreshItem(selectedIndex);
            } else {
                QuarorixGalleryItem galleryItem = (QuarorixGalleryItem) data.getSerializableExtra("coverGalleryItem");
                coverItem = galleryItem;
                // A missing cover extra shows an error toast and leaves hasCover unchanged.
                if (coverItem == null) {
                    ActivityUtils.showToastWithIcon(this, "封面制作出错，请重试", false);
                } else {
                    bottomAdapter.setCoverItem(coverItem);
                    // Position 0 of the background adapter is refreshed because that is where the
                    // cover is set.
                    bottomAdapter.notifyItemChanged(0);
                    hasCover = true;
                }
            }
        }
    }

    /**
     * The index of the page sent for editing. It is read when the result comes back with request
     * code 101.
     */
    public int selectedIndex;

    @Override
    public void onBackPressed() {
        // While the crop task is still running, back only cancels it and keeps the screen open.
        // The progress dialog's key listener routes back presses here too.
        if (cropTask != null && cropTask.getStatus() != AsyncTask.Status.FINISHED) {
            cropTask.cancel(true);
            cropTask = null;
        } else {
            AlbumPresenter product = QuarorixInApplication.getInstance().getHelper().getPhotobookState();
            ArrayList<QuarorixGalleryItem> coverItems = new ArrayList<>();
            if (coverItem != null)
                coverItems.add(coverItem);
            // Slot 1 holds the cover, as a list of zero or one item, and slot 0 holds the pages.
            // onCreate reads the cover from slot 1 on a fresh start.
            product.getSelectionManager().setSelectedItems(1, coverItems);
            product.getSelectionManager().setSelectedItems(0, selectedItems);

            Intent intent = new Intent();
            intent.putExtra("coverItem", coverItem);
            intent.putExtra("selGalleryItems", selectedItems);

            setResult(RESULT_OK, intent);
            super.onBackPressed();
        }
    }

    private View backIcon;
    private TextView titleText;
    private TextView nextText;
    private RecyclerView bgRecycler;
    private RecyclerView contentRecycler;

    private PhotoBookAdapter gridAdapter;

    private PhotoBookSpreadAdapter bottomAdapter;

    QuarorixGalleryItem coverItem;
    private Vibrator vibrator;

    /**
     * Whether the confirm-upload dialog is still shown. It becomes false after the first
     * confirmation, or through updateUploadPrompt.
     */
    private boolean showUploadPrompt = true;

    /**
     * These two fields hold the running vertical offsets of the background list and the content
     * grid. Each is summed from the dy values its scroll listener receives.
     */
    private int bgScrollY;
    private int contentScrollY;
    private ProgressDialog2 progressDialog;
    /**
     * The running crop task, if any. onBackPressed nulls it after cancelling.
     */
    private CoverCropTask cropTask;
    public ArrayList<QuarorixGalleryItem> selectedItems = new ArrayList<>();

    /**
     * Captures the leading run of word characters of a cache file name. For "abc.jpg" it captures
     * "abc".
     */
    private Pattern namePattern = Pattern.compile("^(\\w+)");
    /**
     * Matches names of the form "<word>.crop". For "abc.crop" it captures "abc".
     */
    private Pattern cropNamePattern = Pattern.compile("^(\\w+)\\.crop$");


    /**
     * True once a cover exists. It is set from the restored or picked cover and checked before any
     * upload starts.
     */
    public boolean hasCover;

    public boolean isReorderable;
    public boolean isDragging = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a fresh start the pages come from the launching intent and the cover from selection
        // slot 1. After recreation both come from the bundle written in onSaveInstanceState.
        if (savedInstanceState == null) {
            selectedItems = loadSelectedItems();

            List<QuarorixGalleryItem> coverList = QuarorixInApplication.getInstance().getHelper().getPhotobookState().getSelectionManager().getSelectedItems(1);
            if (coverList.size() > 0)
                coverItem = coverList.get(0);
            if (coverItem != null) {
                hasCover = true;
            }
        } else {
            selectedItems = (ArrayList<QuarorixGalleryItem>) savedInstanceState.getSerializable("selGalleryItems");
            coverItem = (QuarorixGalleryItem) savedInstanceState.getSerializable("coverItem");
            if (coverItem != null) {
                hasCover = true;
            }
        }
        // initViews has to run first, because the other setup steps use the views it looks up.
        initViews();
        bindClickListeners();
        setupRecyclers();
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        progressDialog = new ProgressDialog2(this, "正在处理图片，请稍候");
        progressDialog.setCanceledOnTouchOutside(false);
        // Returning false leaves the dialog's default key handling in place after the activity's
        // own back handling.
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
                    onBackPressed();
                return false;
            }
        });

        // Closes this screen when the "com.quarorix.in.pay" broadcast arrives. It must stay paired
        // with the unregister in onDestroy.
        IntentFilter intentFilter = new IntentFilter("com.quarorix.in.pay");
        registerReceiver(finishReceiver, intentFilter);


        // Records one view of this screen.
        ActivityUtils.trackEvent("inpin_imgreview_uv_photobook", false);
    }

    /**
     * Closes the screen without a transition animation when the broadcast registered in onCreate
     * arrives.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
            overridePendingTransition(0, 0);
        }
    };

    @Override
    protected void onDestroy() {
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones onCreate reads when savedInstanceState is not null.
        outState.putSerializable("coverItem", coverItem);
        outState.putSerializable("selGalleryItems", selectedItems);
        super.onSaveInstanceState(outState);
    }


    /**
     * Returns true if any page is smaller than 1360 pixels on both sides. A 1000x2000 page does
     * not count, because only one side is below 1360.
     */
    private boolean hasLowResItem() {
        for (QuarorixGalleryItem item : selectedItems) {
            if (item.getHeight() < 1360 && item.getWidth() < 1360)
                return true;
        }
        return false;
    }



    /**
     * The OK action opens the cover picker. The dialog is dismissed only on OK.
     */
    private void showCoverDialog() {
        final ConfirmPopup popup = new ConfirmPopup(this, "", "请添加照片书封面", "确定", null);
        popup.showWithOkAndCancel(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoBookSpreadAdapter.pickCover(PhBookListActivity.this);
                popup.dismiss();
                ActivityUtils.trackEvent("inpin_imgreview_addbooktitleDialogConfirmclick");
            }
        }, null);
    }

    private void initViews() {

        setContentView(LayoutRes.lofterin_photobook_list_layout);

        backIcon = findViewById(ViewIds.back_icon);
        titleText = (TextView) findViewById(ViewIds.nav_bar_title);
        nextText = (TextView) findViewById(ViewIds.next_txt);
        titleText.setText("预览和编辑");
        nextText.setText("上传");
        nextText.setVisibility(View.VISIBLE);
        bgRecycler = (RecyclerView) findViewById(ViewIds.recyclerview_bg);
        contentRecycler = (RecyclerView) findViewById(ViewIds.recyclerview_content);
        // The side margin scales with screen width at 27/750. A 1080-pixel screen gives 1080 * 27
        // / 750 = 38.88, truncated to 38.
        final int margin = (int) (DeviceUtils.getScreenWidth() * 27 / 750.0f);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The params are built in code so the grid sits below ll_top with the computed side
        // margins.
        params.addRule(RelativeLayout.BELOW, ViewIds.ll_top);
        params.setMargins(margin, 0, margin, 0);
        contentRecycler.setLayoutParams(params);

    }

    private void setupRecyclers() {
        GridLayoutManager contentLayoutManager = new GridLayoutManager(this, 2);
        contentRecycler.setLayoutManager(contentLayoutManager);


        // The grid adapter gets the same list object as the rest of the screen. The header click
        // opens the cover editor with the current cover state.
        gridAdapter = new PhotoBookAdapter(this, selectedItems, new PhotoBookAdapter.HeadClickListener() {
            @Override
            public void onHeadClick() {
                bottomAdapter.editCover(hasCover, coverItem);
            }
        });
        contentRecycler.setAdapter(gridAdapter);

        // DragCallback moves grid items. Drags start only from the long-press listener below.
        ItemTouchHelper.Callback callback = new DragCallback(gridAdapter);
        final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(contentRecycler);
        contentRecycler.addOnItemTouchListener(new LongPressTouchListener(contentRecycler, itemTouchHelper) {
            @Override
            public void onItemLongPress(RecyclerView.ViewHolder vh) {
                Log.d("tag", "onLongClick");
                // Long presses on header rows, or past the last page position, are ignored, so
                // only page cells can be dragged.
                if (vh.getLayoutPosition() < gridAdapter.getHeaderCount()
                        || vh.getLayoutPosition() > gridAdapter.getLastItemIndex())
                    return;
                try {
                    // The device gives a 50 ms vibration as feedback, then the drag starts.
                    // isDragging feeds updateUploadPrompt.
                    vibrator.vibrate(50);
                    itemTouchHelper.startDrag(vh);
                    isDragging = true;
                    ActivityUtils.trackEvent("inpin_imgreview_photobook_longpress");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Keeps the background list scrolled in step with the content grid
        contentRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Set after this listener adds its own 200-pixel jump. On the next callback it copies
            // bgScrollY into contentScrollY.
            boolean isSkipped = false;

            @Override
            public void onScrolled(RecyclerView recyclerView, int y, int dy) {
                super.onScrolled(recyclerView, y, dy);
                contentScrollY += dy;
                // The background list moves by the same dy as the grid.
                bgRecycler.scrollBy(0, dy);
                if (isSkipped) {
                    isSkipped = false;
                    contentScrollY = bgScrollY;
                }
                int sumY = (bgScrollY - contentScrollY);
                // When the tracked offsets differ, both lists are pushed another 200 pixels in the
                // scroll direction, and isSkipped makes the next callback adopt the background
                // offset.
                if (sumY != 0 && dy < 0) {
                    bgRecycler.scrollBy(0, -200);
                    isSkipped = true;
                    contentRecycler.scrollBy(0, -200);
                } else if (sumY != 0 && dy > 0) {
                    bgRecycler.scrollBy(0, 200);
                    isSkipped = true;
                    contentRecycler.scrollBy(0, 200);
                }
            }
        });
        bgRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only the background offset is recorded here. The comparison happens in the
                // grid's listener.
                bgScrollY += dy;
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        bgRecycler.setLayoutManager(linearLayoutManager);
        // The background adapter shares the same page list. The cover is set before the adapter is
        // attached.
        bottomAdapter = new PhotoBookSpreadAdapter(this, selectedItems);
        if (coverItem != null) {
            bottomAdapter.setCoverItem(coverItem);
        }
        bgRecycler.setAdapter(bottomAdapter);

        // Touches on the background list are forwarded to the grid, so dragging anywhere scrolls
        // the grid. The background list then follows through the grid's scroll listener.
        bgRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return contentRecycler.onTouchEvent(event);
            }
        });
    }


    /**
     * Once reordering is allowed and a drag has happened, later upload taps skip the confirmation
     * dialog.
     */
    private void updateUploadPrompt() {
        if( isReorderable && isDragging )
            showUploadPrompt = false;
    }

    private void startUpload() {
        // A new task is created on every call, because an AsyncTask instance can run only once.
        cropTask = new CoverCropTask();
        TaskExecutor.executeTask(cropTask);
    }

    private void bindClickListeners() {
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        nextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is tagged "LowRes" or "Standard" using hasLowResItem. The checks that
                // follow run in order: missing cover, then the confirmation dialog, then a direct
                // upload.
                ActivityUtils.trackEvent("inpin_imgreview_uploadclick_photobook", null, hasLowResItem() ? "LowRes" : "Standard");
                updateUploadPrompt();
                if (!hasCover) {
                    showCoverDialog();

                } else if (showUploadPrompt) {
                    final ConfirmPopup popup = new ConfirmPopup(PhBookListActivity.this, "确认上传吗", "你的照片书将会按照预览样式印刷，\n点按图片可以进行编辑,长按图片后可以\n拖动调整内页顺序", "确认上传", "返回编辑");
                    popup.showWithOkAndCancel(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startUpload();
                            showUploadPrompt = false;
                            popup.dismiss();
                            ActivityUtils.trackEvent("inpin_imgreview_uploadDialogConfirmclick");
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popup.dismiss();
                        }
                    });
                } else {
                    startUpload();
                }
            }
        });
    }

    private ArrayList<QuarorixGalleryItem> loadSelectedItems() {
        // A null or empty extra gives a new empty list, so selectedItems is never null after a
        // fresh start.
        ArrayList<QuarorixGalleryItem> items = (ArrayList<QuarorixGalleryItem>) getIntent().getSerializableExtra("selGalleryItems");
        if (items == null || items.size() == 0)
            items = new ArrayList<>();
        return items;
    }

    /**
     * Returns the first page whose image id matches, ignoring case, or null when none matches.
     */
    private QuarorixGalleryItem findItemByImgId(String imgId) {
        for (QuarorixGalleryItem item : selectedItems) {
            if (item.getImgId().equalsIgnoreCase(imgId)) {
                return item;
            }
        }
        return null;
    }

    private class CoverCropTask extends AsyncTask<Object, Void, Boolean> {
        /**
         * Builds a map from image id to status, crops the pages that have no ".crop" file, and
         * returns true only when nothing needed cropping or every crop succeeded.
         */
        protected Boolean cropAll(Object... params) {
            boolean result = false;
            try {
                File[] imgFiles = CacheFileUtils.listFilesIn(CacheFileUtils.getCacheDir());
                Map<String, Integer> analyzedResult = new HashMap<>();
                Map<String, Integer> unCropped = new HashMap<>();
                // Local pages are entered with status 1. Remote "http" pages are entered only
                // through a matching cache file name in the next loop.
                for (QuarorixGalleryItem item : selectedItems) {
                    if (!item.getFilePath().startsWith("http")) {
                        analyzedResult.put(item.getImgId(), 1);
                    }

                }


                // 1 = image without a crop file yet, 2 = a ".crop" file already exists
                for (int i = 0; i < imgFiles.length; i++) {

                    Matcher nameMatcher = namePattern.matcher(imgFiles[i].getName());
                    Matcher cropNameMatcher = cropNamePattern.matcher(imgFiles[i].getName());
                    boolean isCropped = false;
                    String imgName = "";
                    if (cropNameMatcher.find()) {
                        imgName = cropNameMatcher.group(1);
                        isCropped = true;
                    } else {
                        if (nameMatcher.find())
                            imgName = nameMatcher.group(1);
                    }
                    // A ".crop" file always sets 2, even over an earlier 1. A plain file sets 1
                    // only if the name is not yet present, so 2 is never downgraded. Files
                    // "abc.jpg" and "abc.crop" give abc=2 in either order.
                    if (isCropped) {
                        analyzedResult.put(imgName, 2);
                    } else if (!analyzedResult.containsKey(imgName)) {
                        analyzedResult.put(imgName, 1);
                    }

                }


                for (Map.Entry<String, Integer> entry : analyzedResult.entrySet()) {
                    String imgId = entry.getKey();
                    // Only ids that are still selected pages are cropped. Cache files for other
                    // images are ignored.
                    if (analyzedResult.get(imgId) < 2 && findItemByImgId(imgId) != null) {
                        unCropped.put(imgId, 1);
                    }
                }

                // With nothing to crop, the result is true without any bitmap work.
                if (unCropped.size() == 0)
                    result = true;
                for (Map.Entry<String, Integer> entry : unCropped.entrySet()) {
                    String imgId = entry.getKey();
                    QuarorixGalleryItem item = findItemByImgId(imgId);

                    // A cancellation by back press is checked before each item. The dialog is
                    // closed here, because onPostExecute does not run for a cancelled task.
                    if (isCancelled()) {
                        progressDialog.cancel();
                        return false;
                    }
                    if (item != null) {
                        result = cropItem(item);
                        // The first failed crop stops the loop and the result stays false.
                        if (!result)
                            break;
                    } else {
                        Log.e("QuarorixInBaseActivity", "item may be removed after return from upload page");
                    }
                }

                if (result) {
                    for (int i = 0; i < selectedItems.size(); i++) {
                        QuarorixGalleryItem item = selectedItems.get(i);
                        // On success every page gets its crop path as its lomo path plus ".crop".
                        item.setCropFilePath(item.getLomoPath() + ".crop");
                    }
                }
            } catch (Exception e) {
                Log.d("PhBookListActivity", e.toString());
            } catch (Error error) {
                Log.d("PhBookListActivity", error.toString());
            }

            return result;
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            return cropAll(params);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {

            onCropResult(aBoolean);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
            super.onPreExecute();
        }

        // Scales the image to fit into a white 1360x1360 square and saves it as "<imgId>.crop"
        private boolean cropItem(QuarorixGalleryItem item) {
            if (isCancelled())
                return false;
            // Remote pages are read from their cached copy, keyed by image id. Local pages are
            // read from their own path.
            String filePath = item.getFilePath().startsWith("http") ? CacheFileUtils.getCachePath(item.getImgId()) : item.getFilePath();

            int orientation = item != null ? item.getOrientation() : 0;
            Bitmap bitmap = BitmapFileUtils.decodeFile(filePath);
            if (bitmap == null) {
                return false;
            }
            // A page with a non-zero orientation is rotated into a new bitmap, and the source
            // bitmap is recycled to free its memory early.
            if (orientation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(orientation);
                Bitmap bitmapOldLeft = bitmap;
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                bitmapOldLeft.recycle();
            }
            float width = bitmap.getWidth();
            float height = bitmap.getHeight();
            float limit = 1360;
            float scale = 1.0f;
            // Pages are never scaled up. When both sides exceed 1360, the smaller ratio fits the
            // whole image. When one side exceeds it, the ratio of the larger side is used. For
            // 2000x1000, 1360/2000 = 0.68 is below 1 and is kept. For 1000x2000, 1.36 is not below
            // 1, so 1360/2000 = 0.68 is used.
            if (width > limit && height > limit) {
                scale = Math.min(limit / width, limit / height);
            } else if (width > limit || height > limit) {
                scale = limit / width;
                if (!(scale < 1.0f))
                    scale = limit / height;
            }

            Bitmap target = Bitmap.createBitmap(1360, 1360, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(target);

            canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.drawColor(Color.WHITE);

            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            // The scaled image is centred in the square. For 2000x1000 at 0.68, the content is
            // 1360x680, and the y offset is -(680-1360)/2 = 340.
            matrix.postTranslate(-(int) (width * scale - limit) / 2, -(int) (height * scale - limit) / 2);
            canvas.drawBitmap(bitmap, matrix, null);
            bitmap.recycle();
            // The crop counts as successful only when the saved file has a non-zero size.
            long size = BitmapFileUtils.saveJpegToDir(target, CacheFileUtils.getCacheDir(), item.getImgId() + ".crop");
            return size > 0;
        }

        protected void onCropResult(Boolean aBoolean) {
            progressDialog.cancel();
            Log.d("QuarorixInBaseActivity", "crop success: " + aBoolean);

            if (aBoolean) {
                // Without a cover nothing is uploaded, and the user is asked to add one.
                if (!hasCover) {
                    showCoverDialog();
                    return;
                } else if (coverItem == null) {
                    showCoverDialog();
                    return;
                }
                final String coverImgId = coverItem.getImgId();
                // The cover is given a temporary "cover" suffix on its id and placed first, so it
                // travels as page 0 of the upload list.
                coverItem.setImgId(coverImgId + "cover");
                selectedItems.add(0, coverItem);
                if (aBoolean) {
                    for (int i = 0; i < selectedItems.size(); i++) {
                        QuarorixGalleryItem item = selectedItems.get(i);
                        // Remote pages use the lomo path as their thumbnail and local pages use
                        // their own file. Every page gets at least one print.
                        item.setThumbFilePath(item.getFilePath().startsWith("http") ? item.getLomoPath() : item.getFilePath());
                        item.setThumbOrientation(item.getOrientation());
                        if (item.getWashNum() < 1)
                            item.setWashNum(1);
                    }
                }

                Intent intent = new Intent(PhBookListActivity.this, UploadLomoActivity.class);
                // All extras from the launching intent are passed on, and the page list then
                // overrides the "selGalleryItems" entry.
                intent.putExtras(getIntent());
                // a copy, so that undoing the cover insertion below leaves the sent list intact
                intent.putExtra("selGalleryItems", new ArrayList<>(selectedItems));
                startActivity(intent);
                // After the upload screen starts, the cover is taken out of the page list again
                // and its original id is restored.
                selectedItems.remove(coverItem);
                coverItem.setImgId(coverImgId);
            } else {
                ActivityUtils.showToastWithIcon(PhBookListActivity.this, "图片自动裁剪出错，请手动编辑", false);
            }
            super.onPostExecute(aBoolean);
        }


    }
}
