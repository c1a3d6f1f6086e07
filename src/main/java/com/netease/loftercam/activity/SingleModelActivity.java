/*
 * Builds a collage screen where images chosen earlier are placed into a template's slots. The user
 * can change the collage aspect ratio, swap or filter one slot's image, and place stickers on an
 * overlay, then save the result as a JPEG and share it. onCreate reads the paths, slot count and
 * template id from the launching intent, and initViews wires every panel. Sizing waits for the
 * first pre-draw pass, when the parent's measured size is known. Panels are swapped with fade
 * animations. Saving composes and writes the image in a background task and keeps the resulting
 * path for the share buttons.
 */
package com.netease.loftercam.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.adapter.ShareAdapter;
import app.ui.adapter.StickerAdapter;
import app.ui.adapter.StickerSeriesAdapter;
import app.callbacks.ItemActionListener;
import app.callbacks.ItemBoundListener;
import app.model.ImageInfo;
import app.model.StickerInfo;
import app.share.ShareHelper;
import app.share.WeiboShareManager;
import app.camera.ViewAnimator;
import app.camera.AppUtils;
import app.camera.BitmapUtils;
import app.camera.DensityUtils;
import app.camera.ItemLookup;
import app.camera.StickerCatalog;

import com.ezxr.loftercam.R;
import com.netease.loftercam.activity.session.StoragePaths;
import com.netease.loftercam.gpuimage.GPUImageView;
import com.netease.loftercam.sticker.StickerView;
import com.netease.loftercam.sticker.StickerViewOverlay;
import com.netease.loftercam.sticker.container.StickerContainer;
import com.netease.loftercam.sticker.drawable.StickerBitmapDrawable;
import com.netease.loftercam.sticker.geometry.MatrixUtils;
import com.netease.loftercam.widget.JigsawRelativeLayout;
import com.netease.loftercam.widget.RatioOperateView;
import com.netease.loftercam.widget.SaveOperateView;
import com.netease.loftercam.widget.StickerOperateView;
import com.netease.loftercam.widget.StickerSeriesOperateView;
import com.netease.loftercam.widget.TouchSlotLayout;
import com.netease.mobidroid.DATracker;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class SingleModelActivity extends Activity {

    /**
     * Image path for each slot, in slot order; onActivityResult replaces the entry at selectedSlot
     * in place, so the list length does not change.
     */
    private ArrayList<String> selectedPaths;
    /**
     * Slot count from the intent; minus one, it is passed to ItemLookup.getItem as an index
     * together with templateId.
     */
    private int numOfSlots;
    private int templateId;
    /**
     * Target width divided by height of the collage area; it starts square and only the ratio
     * panel changes it, to 1, 0.75 or 1.33.
     */
    private float ratio = 1.0f;
    /**
     * Slot index reported by the popup's select action, read back in onActivityResult when the
     * picked image arrives.
     */
    private int selectedSlot;
    /**
     * 0, 1 or 2 for the chosen ratio item; updateRatioButton picks the icon pair from it, and any
     * other value falls back to the square icons.
     */
    private int ratioType;
    private RelativeLayout modelAreaParent;
    private TouchSlotLayout touchSlotLayout;
    private LinearLayout toolbarArea;
    private RatioOperateView ratioOperateView;
    private StickerSeriesOperateView stickerSeriesOperateView;
    /**
     * Clones of the overlay's stickers taken when sticker mode opens; cancelStickerEdit puts them
     * back to discard edits.
     */
    private List<StickerView> savedStickers;

    private StickerOperateView stickerOperateView;
    private SaveOperateView saveOperateView;
    private StickerViewOverlay stickerOverlay;
    private ImageView ratioImage;
    private TextView ratioText;

    /**
     * Measured size of modelAreaParent, zero until the first pre-draw pass; updateLayoutSize does
     * nothing while either value is zero.
     */
    private int modelWidth;
    private int modelHeight;
    /**
     * Size given to touchSlotLayout; composeImage uses it to find where the collage sits inside
     * the larger sticker overlay.
     */
    private int outputWidth;
    private int outputHeight;

    /**
     * Absolute path of the last saved JPEG, or null before any save or after a failed one; every
     * share action passes this value.
     */
    private String savedImagePath = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the slot unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        // 1000 is the request code used when the slot popup launches the image picker.
        if (requestCode == 1000) {
            Uri uri = data.getData();
            String path = AppUtils.getPathFromUri(this, uri);
            // Inserting at selectedSlot shifts the old path to selectedSlot + 1, which the next
            // line removes. For example, [a,b,c] with slot 1 becomes [a,x,b,c] and then [a,x,c].
            selectedPaths.add(selectedSlot, path);
            selectedPaths.remove(selectedSlot + 1);
            touchSlotLayout.replaceSelectedImage(path);
        }

    }

    @Override
    public void onBackPressed() {
        // Each press closes only the topmost state, checked in this order: slot selection, sticker
        // series panel (which also discards sticker edits), sticker detail panel (which returns to
        // the series list), save panel, then ratio panel. The activity finishes normally only when
        // none of these is showing.
        if (touchSlotLayout.getShowSelectedState()) {
            touchSlotLayout.setShowSelectedState(false);
        } else if (stickerSeriesOperateView.getVisibility() == View.VISIBLE) {
            cancelStickerEdit();
        } else if (stickerOperateView.getVisibility() == View.VISIBLE) {
            showStickerSeries();
        } else if (saveOperateView.getVisibility() == View.VISIBLE) {
            hideSaveOperate();
        } else if (ratioOperateView.getVisibility() == View.VISIBLE) {
            ViewAnimator.fadeOut(this, ratioOperateView, 0);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_model);

        Intent intent = getIntent();
        // Missing int extras default to 0.
        selectedPaths = intent.getStringArrayListExtra("selected_paths");
        numOfSlots = intent.getIntExtra("num_of_slots", 0);
        templateId = intent.getIntExtra("id_of_template", 0);

        // initViews must run after these fields are set, because it looks up the template and
        // hands the paths to the slot layout.
        initViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Any new intent delivered to this running activity is passed to the Weibo share manager
        // so it can process a share response.
        WeiboShareManager.getInstance(this).handleResponse(intent);
    }

    private void setupSaveView() {
        saveOperateView = (SaveOperateView) findViewById(R.id.save_operate_view);

        ShareAdapter shareAdapter = new ShareAdapter(this);
        // The position argument is compared with drawable resource ids, so the adapter reports
        // each share item by its icon resource rather than by its index.
        shareAdapter.setItemListener(new ItemBoundListener() {
            @Override
            public void onItemBound(View view, int position) {
                switch (position) {
                    // Each branch records a tracking event and then shares savedImagePath; the
                    // WeChat and QQ helpers also receive an int that differs per target.
                    case R.drawable.icon_share_wechat_selector:
                        DATracker.getInstance().trackEvent("拼图分享到微信好友");
                        ShareHelper.shareImageToWeChat(SingleModelActivity.this,
                                savedImagePath, 0);
                        break;
                    case R.drawable.icon_share_wmonent_selector:
                        DATracker.getInstance().trackEvent("拼图分享到朋友圈");
                        ShareHelper.shareImageToWeChat(SingleModelActivity.this,
                                savedImagePath, 1);
                        break;
                    case R.drawable.icon_share_weibo_selector:
                        DATracker.getInstance().trackEvent("拼图分享到微博");
                        ShareHelper.shareImageToWeibo(SingleModelActivity.this, savedImagePath);
                        break;
                    case R.drawable.icon_share_quarorix_selector:
                        DATracker.getInstance().trackEvent("拼图分享到LOFTER");
                        ShareHelper.shareImageToQuarorix(SingleModelActivity.this, savedImagePath);
                        break;
                    case R.drawable.icon_share_qq_selector:
                        DATracker.getInstance().trackEvent("拼图分享到QQ好友");
                        ShareHelper.shareImageToQQ(SingleModelActivity.this,
                                savedImagePath, 2);
                        break;
                    case R.drawable.icon_share_more_selector:
                        DATracker.getInstance().trackEvent("拼图分享到更多");
                        ShareHelper.shareImageToSystem(SingleModelActivity.this, savedImagePath);
                        break;
                }

            }
        });
        saveOperateView.setAdapter(shareAdapter);

        // One listener handles both the mask and the back text; saveClickListener tells them apart
        // by view id.
        saveOperateView.setSaveMaskListener(saveClickListener);
        saveOperateView.setSaveBackListener(saveClickListener);
    }

    private void setupStickerOperate() {
        stickerOperateView = (StickerOperateView) findViewById(R.id.sticker_operate_view);
        stickerOperateView.setStickerHeaderListener(stickerHeaderListener);
    }

    private void setupStickerSeries() {
        stickerSeriesOperateView = (StickerSeriesOperateView) findViewById(R.id.sticker_series_operate_view);

        // The series adapter lists pack covers, and StickerCatalog.stickerGroups is indexed by the
        // same position, so both lists must stay in the same order.
        StickerSeriesAdapter seriesAdapter = new StickerSeriesAdapter(
                this, StickerCatalog.packCovers);
        seriesAdapter.setItemListener(new ItemBoundListener() {
            @Override
            public void onItemBound(View view, final int position) {
                // Tapping a series builds a fresh sticker adapter for that group, sets the detail
                // header to the pack name, and swaps the series panel for the detail panel.
                final List stickers = StickerCatalog.stickerGroups.get(position);

                StickerAdapter stickerAdapter = new StickerAdapter(
                        SingleModelActivity.this, stickers);
                stickerAdapter.setItemListener(new ItemBoundListener() {
                    @Override
                    public void onItemBound(View view, int position) {
                        // This position shadows the outer one and indexes into the chosen group;
                        // each tap adds another sticker to the overlay.
                        addSticker(SingleModelActivity.this, stickerOverlay, (StickerInfo) stickers.get(position));
                    }
                });


                stickerOperateView.setStickerDetailText(StickerCatalog.packCovers.get(position).getName());

                stickerOperateView.setAdapter(stickerAdapter);

                ViewAnimator.fadeOut(SingleModelActivity.this, stickerSeriesOperateView, 0);
                ViewAnimator.fadeIn(SingleModelActivity.this, stickerOperateView, 0);
            }
        });


        stickerSeriesOperateView.setAdapter(seriesAdapter);
        // Cancel and OK share seriesClickListener, which branches on the clicked view id.
        stickerSeriesOperateView.setStickerSeriesCancelListener(seriesClickListener);
        stickerSeriesOperateView.setStickerSeriesOkListener(seriesClickListener);

    }

    private void initViews() {
        ratioImage = (ImageView) findViewById(R.id.ratio_image);
        ratioText = (TextView) findViewById(R.id.ratio_text);

        JigsawRelativeLayout fatherLayout = (JigsawRelativeLayout) findViewById(R.id.father_layout);
        // When the parent layout reports a selection change, the slot layout's selection highlight
        // is turned off.
        fatherLayout.setOnSelectedStateChangedListener(new JigsawRelativeLayout.OnSelectedStateChangedListener() {
            @Override
            public void onSelectedStateChanged() {
                touchSlotLayout.setShowSelectedState(false);
            }
        });

        touchSlotLayout = (TouchSlotLayout) findViewById(R.id.single_model_area);

        // Slot positions come from the template found with numOfSlots - 1 and templateId; a
        // three-image collage uses index 2.
        ImageInfo model = ItemLookup.getItem(this,
                numOfSlots - 1, templateId);
        touchSlotLayout.setImagePathList(selectedPaths);
        touchSlotLayout.setPositionList(model);
        touchSlotLayout.setOnPopupSelectListener(new ItemBoundListener() {
            @Override
            public void onItemBound(View view, int position) {
                // The slot is remembered first, because the picked image only arrives later in
                // onActivityResult with request code 1000.
                selectedSlot = position;

                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, 1000);
            }

        });

        touchSlotLayout.setOnPopupFilterItemClickListener(new ItemActionListener() {
            @Override
            public void onItemAction(View view, int position, String filterName) {

                // The filter runs on the thread pool instead of the default serial executor, so it
                // does not queue behind a running SaveBitmapTask. The filtered bitmap replaces the
                // slot image in FilterTask.onPostExecute.
                Bitmap targetBitmap = touchSlotLayout.getSelectedBitmap();
                FilterTask filterTask = new FilterTask(targetBitmap, filterName);
                filterTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        modelAreaParent = (RelativeLayout) findViewById(R.id.model_area_parent);

        ViewTreeObserver vto = modelAreaParent.getViewTreeObserver();
        // Sizes are still zero in onCreate. This one-shot listener reads the measured parent size
        // before the first draw and sizes the collage from it. It removes itself first, so later
        // redraws do not resize again.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                modelAreaParent.getViewTreeObserver().removeOnPreDrawListener(this);
                modelWidth = modelAreaParent.getMeasuredWidth();
                modelHeight = modelAreaParent.getMeasuredHeight();

                updateLayoutSize();

                // Returning true lets the current frame draw.
                return true;
            }
        });


        toolbarArea = (LinearLayout) findViewById(R.id.toolbar_area);

        RelativeLayout ratioBtn = (RelativeLayout) findViewById(R.id.ratio_btn);
        ratioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows or hides the ratio panel and switches the ratio icon between checked and
                // normal to match.
                if (ratioOperateView.getVisibility() == View.VISIBLE) {
                    updateRatioButton(false);
                    ViewAnimator.fadeOut(SingleModelActivity.this, ratioOperateView, 0);
                } else {
                    updateRatioButton(true);
                    ViewAnimator.fadeIn(SingleModelActivity.this, ratioOperateView, 0);
                }
            }
        });


        RelativeLayout stickerBtn = (RelativeLayout) findViewById(R.id.sticker_btn);

        stickerOverlay = (StickerViewOverlay) findViewById(R.id.sticker_overlay);
        // Touch stays off until sticker mode is entered, so stickers cannot be moved or selected
        // from the toolbar state.
        stickerOverlay.setForceSingleSelection(false);
        stickerOverlay.setTouchEnabled(false);

        stickerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering sticker mode hides the ratio panel and the toolbar, shows the series
                // panel, and enables sticker touch.
                updateRatioButton(false);
                if (ratioOperateView.getVisibility() == View.VISIBLE) {
                    ViewAnimator.fadeOut(SingleModelActivity.this, ratioOperateView, 0);
                }
                ViewAnimator.fadeOut(SingleModelActivity.this, toolbarArea, 0);
                ViewAnimator.fadeIn(SingleModelActivity.this, stickerSeriesOperateView, 0);
                stickerOverlay.setTouchEnabled(true);

                // The snapshot list is reused when it already exists. Each current sticker is
                // cloned so that later moves or deletes do not change the snapshot; null clones
                // are skipped.
                if (savedStickers != null) {
                    savedStickers.clear();
                } else {
                    savedStickers = new CopyOnWriteArrayList<>();
                }

                for (StickerView stickerView : stickerOverlay.getmStickerList()) {
                    StickerView view = stickerView.clone();
                    if (view != null) {
                        savedStickers.add(view);
                    }
                }
            }
        });

        setupStickerSeries();
        setupStickerOperate();
        setupSaveView();

        ratioOperateView = (RatioOperateView) findViewById(R.id.ratio_operate_view);
        ratioOperateView.setRatioItemClickListener(new ItemBoundListener() {
            @Override
            public void onItemBound(View view, int position) {
                // Position 1 is 3:4 (0.75), position 2 is 4:3 (1.33), and any other position is
                // square. The icon is always updated, but when the current ratio is already within
                // 0.05 of the target the handler returns early and skips the relayout.
                switch (position) {
                    default:
                        ratioType = 0;
                        ratioImage.setImageResource(R.drawable.jigsaw_toolbar_1vs1_checked);
                        ratioText.setTextColor(
                                getResources().getColor(R.color.color_single_model_btn_text_checked));

                        // For example, after 4:3 was chosen, ratio is 1.33, the difference is
                        // 0.33, and the layout is resized to square.
                        if (Math.abs(ratio - 1) < 0.05f) {
                            return;
                        }
                        ratio = 1;
                        updateLayoutSize();
                        break;
                    case 1:
                        ratioType = 1;
                        ratioImage.setImageResource(R.drawable.jigsaw_toolbar_3vs4_checked);
                        ratioText.setTextColor(
                                getResources().getColor(R.color.color_single_model_btn_text_checked));

                        if (Math.abs(ratio - 0.75f) < 0.05f) {
                            return;
                        }
                        ratio = 0.75f;
                        updateLayoutSize();
                        break;
                    case 2:
                        ratioType = 2;
                        ratioImage.setImageResource(R.drawable.jigsaw_toolbar_4vs3_checked);
                        ratioText.setTextColor(
                                getResources().getColor(R.color.color_single_model_btn_text_checked));

                        if (Math.abs(ratio - 1.33f) < 0.05f) {
                            return;
                        }
                        ratio = 1.33f;
                        updateLayoutSize();
                        break;
                }
            }
        });

        View backBtn = findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SingleModelActivity.this.finish();
            }
        });

        View saveBtn = findViewById(R.id.save_btn);
        // Starts background composition and writing, shows progress in the save panel, and swaps
        // the toolbar for that panel. SaveBitmapTask.onPostExecute later switches the panel to
        // success or failure.
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 保存至存储数据中
                SaveBitmapTask task = new SaveBitmapTask();
                task.execute();
                saveOperateView.showSaving();
                ViewAnimator.fadeOut(SingleModelActivity.this, toolbarArea, 0);
                ViewAnimator.fadeIn(SingleModelActivity.this, saveOperateView, 0);
            }
        });
    }

    private void updateLayoutSize() {

        // Called from the pre-draw listener and from ratio changes; ratio taps made before
        // measurement only record the ratio.
        if (modelWidth == 0 || modelHeight == 0) {
            return;
        }

        // Fits the largest rectangle with the target ratio into the parent. If the ratio is wider
        // than the parent, width is the limit; otherwise height is. For example, ratio 1 in a
        // 1080x1500 parent (0.72) gives 1080x1080, and ratio 0.75 in a 1080x1300 parent (0.83)
        // gives 975x1300.
        if (ratio > modelWidth / (float) modelHeight) {
            outputWidth = modelWidth;
            outputHeight = (int) (outputWidth / ratio);
        } else {
            outputHeight = modelHeight;
            outputWidth = (int) (outputHeight * ratio);
        }

        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(outputWidth, outputHeight);

        // Centering is what lets composeImage assume the collage sits in the middle of the
        // overlay.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        touchSlotLayout.setLayoutParams(layoutParams);
        touchSlotLayout.updateSize(outputWidth, outputHeight);

    }

    private void showStickerSeries() {
        // Goes back from one pack's stickers to the series list; stickers already placed stay on
        // the overlay.
        ViewAnimator.fadeOut(SingleModelActivity.this, stickerOperateView, 0);
        ViewAnimator.fadeIn(SingleModelActivity.this,
                stickerSeriesOperateView, 0);
    }

    private void cancelStickerEdit() {
        // Replaces the overlay's stickers with the clones taken on entering sticker mode, which
        // drops any sticker added, moved or deleted since then. It then deselects, disables touch,
        // and returns to the toolbar.
        stickerOverlay.setmStickerList(savedStickers);

        stickerOverlay.setSelectedStickerView(null);
        stickerOverlay.setTouchEnabled(false);
        ViewAnimator.fadeOut(SingleModelActivity.this, stickerSeriesOperateView, 0);
        ViewAnimator.fadeIn(SingleModelActivity.this, toolbarArea, 0);
    }

    private View.OnClickListener stickerHeaderListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Only the header area reacts; clicks from any other id are ignored.
                case R.id.sticker_header_area:
                    showStickerSeries();
                    break;
            }
        }
    };

    private View.OnClickListener seriesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.sticker_series_header_area:
                    // The header only shows a short toast and records an event.
                    Toast.makeText(SingleModelActivity.this, "敬请期待", Toast.LENGTH_SHORT).show();
                    DATracker.getInstance().trackEvent("贴纸商店进入");
                    break;
                // OK keeps the current stickers: it deselects, disables touch, and returns to the
                // toolbar without restoring savedStickers.
                case R.id.sticker_series_ok_btn:
                    stickerOverlay.setSelectedStickerView(null);
                    stickerOverlay.setTouchEnabled(false);
                    ViewAnimator.fadeOut(SingleModelActivity.this, stickerSeriesOperateView, 0);
                    ViewAnimator.fadeIn(SingleModelActivity.this, toolbarArea, 0);
                    break;
                case R.id.sticker_series_cancel_btn:
                    cancelStickerEdit();
                    break;
            }
        }
    };

    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Tapping the mask closes the save panel and keeps savedImagePath; the back text
                // leaves the screen.
                case R.id.save_mask_view:
                    hideSaveOperate();
                    break;
                case R.id.save_back_text:
                    SingleModelActivity.this.finish();
                    break;
            }
        }
    };

    private Bitmap composeImage() {
        Bitmap resultBitmap;

        // Starts from a rendering of the slot layout; null means the capture failed, and the save
        // then reports failure.
        resultBitmap = AppUtils.getViewBitmap(touchSlotLayout);
        if (resultBitmap == null) {
            return null;
        }

        // The overlay is captured only when it holds at least one sticker.
        if (stickerOverlay.getmStickerList().size() > 0) {
            // getmStickerList返回整个StickerOverlay层的StickerView
            int width = stickerOverlay.getWidth();
            int height = stickerOverlay.getHeight();
            // The overlay is larger than the collage, and the collage is centered, so its
            // rectangle within the overlay is the centered outputWidth by outputHeight box. For
            // example, a 1080x1500 overlay with a 1080x810 output gives left 0, top 345, right
            // 1080, bottom 1155.
            int left = (width - outputWidth) / 2;
            int right = (width + outputWidth) / 2;
            int top = (height - outputHeight) / 2;
            int bottom = (height + outputHeight) / 2;
            Rect outRect = new Rect(left, top, right, bottom);// 贴纸实际生成的位置和尺寸

            Bitmap fromView = BitmapUtils.captureView(stickerOverlay);

            // The overlay capture and this rectangle go to BitmapUtils.overlayBitmap with the
            // collage image, and its return value becomes the result.
            resultBitmap = BitmapUtils.overlayBitmap(resultBitmap, fromView, outRect);
        }

        return resultBitmap;
    }

    private void updateRatioButton(boolean isOnClick) {
        // true shows the checked variant and false the normal one; ratioType chooses among the
        // three ratio icons, with default covering 0.
        if (isOnClick) {
            switch (ratioType) {
                default:
                    ratioImage.setImageResource(R.drawable.jigsaw_toolbar_1vs1_checked);
                    ratioText.setTextColor(
                            getResources().getColor(R.color.color_single_model_btn_text_checked));
                    break;
                case 1:
                    ratioImage.setImageResource(R.drawable.jigsaw_toolbar_3vs4_checked);
                    ratioText.setTextColor(
                            getResources().getColor(R.color.color_single_model_btn_text_checked));
                    break;
                case 2:
                    ratioImage.setImageResource(R.drawable.jigsaw_toolbar_4vs3_checked);
                    ratioText.setTextColor(
                            getResources().getColor(R.color.color_single_model_btn_text_checked));
                    break;
            }
        } else {
            switch (ratioType) {
                default:
                    ratioImage.setImageResource(R.drawable.jigsaw_toolbar_1vs1_normal);
                    ratioText.setTextColor(
                            getResources().getColor(R.color.color_single_model_btn_text_normal));
                    break;
                case 1:
                    ratioImage.setImageResource(R.drawable.jigsaw_toolbar_3vs4_normal);
                    ratioText.setTextColor(
                            getResources().getColor(R.color.color_single_model_btn_text_normal));
                    break;
                case 2:
                    ratioImage.setImageResource(R.drawable.jigsaw_toolbar_4vs3_normal);
                    ratioText.setTextColor(
                            getResources().getColor(R.color.color_single_model_btn_text_normal));
                    break;
            }
        }
    }

    private void addSticker(final Context context, final StickerContainer container, StickerInfo resInfo) {
        // The sticker image is loaded from assets by its icon path; if loading fails, nothing is
        // added.
        Bitmap bitmap = BitmapUtils.loadAssetBitmap(context, resInfo.getIconPath());
        if (bitmap == null) {
            return;
        }

        // Both paddings are 10% of the screen width, so they are equal on both axes; a
        // 1080-pixel-wide screen gives 108.
        final float marginX = DensityUtils.getScreenWidth(context) * 0.1f;
        final float marginY = DensityUtils.getScreenWidth(context) * 0.1f;

        final StickerBitmapDrawable drawable = new StickerBitmapDrawable(context.getResources(), bitmap);
        drawable.setAntiAlias(true);
        drawable.setPadding(marginX, marginY);

        final StickerView newView = new StickerView(context, container, drawable);
        newView.setName(resInfo.getTitle());
        newView.setStickerId(resInfo.getId());
        newView.setIconPath(resInfo.getIconPath());
        newView.setDescription(resInfo.getDescription());
        newView.setPremium(resInfo.isPremium());
        newView.setStrokeWidth(10);

        // Delete and flip act on the overlay's current sticker, not necessarily newView. The
        // container must be a StickerViewOverlay, or these casts throw.
        newView.setListener(new StickerView.StickerViewListener() {
            @Override
            public void onDelete() {
                ((StickerViewOverlay)container).removeSelectedSticker();
                container.invalidate();
            }

            @Override
            public void onFlip() {
                StickerView current = ((StickerViewOverlay)container).getmCurStickerView();
                if (current == null) {
                    return;
                }

                Bitmap bitmap;
                // Asset stickers alternate between two asset paths and toggle their flipped flag.
                // Other stickers are mirrored from their current bitmap, so flipping twice
                // restores the original.
                if (current.isAssetSticker()) { // 当前贴纸为同系列动态贴纸
                    if (!current.isFlipped()) { // 顺序, 后续为逆序
                        bitmap = BitmapUtils.loadAssetBitmap(context, current.getFlippedAssetPath());
                        current.setFlipped(true);
                    } else {
                        bitmap = BitmapUtils.loadAssetBitmap(context, current.getAssetPath());
                        current.setFlipped(false);
                    }
                } else { // 静态贴纸
                    Bitmap source = ((StickerBitmapDrawable)current.getDrawable()).getBitmap();
                    Matrix matrix = new Matrix();
                    // A scale of -1 on x mirrors horizontally. createBitmap applies it over the
                    // whole source, giving a mirrored copy of the same size without filtering.
                    matrix.postScale(-1, 1);

                    bitmap = Bitmap.createBitmap(source,
                            0, 0, source.getWidth(), source.getHeight(),
                            matrix, false);
                }

                // The replacement drawable gets the same anti-alias and padding as the original,
                // so the sticker keeps its spacing; a null bitmap leaves the sticker as it was.
                if (bitmap != null) {
                    StickerBitmapDrawable drawable = new StickerBitmapDrawable(context.getResources(), bitmap);
                    drawable.setAntiAlias(true);
                    drawable.setPadding(marginX, marginY);

                    current.setDrawable(drawable);
                }
            }
        });

        // The container size is used to center the new sticker.
        int width = container.getWidth();
        int height = container.getHeight();

        // 步骤1：获取贴纸自身的宽高
        int contentWidth = (int) drawable.getBitmapWidth();
        int contentHeight = (int) drawable.getBitmapHeight();

        // 步骤2：根据贴纸宽高与上限比较，计算贴纸初始展示的宽高，需要与上限第三长边保持一致，否则按贴纸大小展示
        int maxLen = Math.max(contentWidth, contentHeight);

        int maxWidth = (int) (DensityUtils.getScreenWidth(context) * 1f / 3);
        int maxHeight = (int) (DensityUtils.getScreenWidth(context) * 1f / 3);
        int thirdLen = Math.min(maxWidth, maxHeight);

        RectF rectF = null;

        // Only stickers whose longer side exceeds the limit are scaled down; the smaller scale
        // makes both sides fit. With a 1080 screen the limit is 360, so a 720x480 sticker gets
        // widthScale 0.5 and heightScale 0.75, scale 0.5, and becomes 360x240.
        if (maxLen > thirdLen) {
            float widthScale = maxWidth / (float) contentWidth;
            float heightScale = maxHeight / (float) contentHeight;

            float scale = widthScale < heightScale ? widthScale : heightScale;
            // The compound assignment casts the product back to int, so scaled sizes are
            // truncated.
            contentWidth *= scale;
            contentHeight *= scale;

            // The corners come from integer halves, so an odd size gives a rectangle one pixel
            // short. The inset fixes it: contentWidth 241 in a 1080 container gives 420 to 660,
            // width 240, and an inset of -0.5 widens it to 419.5 to 660.5.
            rectF = new RectF(width / 2 - contentWidth / 2, height / 2 - contentHeight / 2,
                    width / 2 + contentWidth / 2, height / 2 + contentHeight / 2);
            rectF.inset((rectF.width() - contentWidth) / 2.0f, (rectF.height() - contentHeight) / 2.0f);
        }

        int offsetX = 0;
        int offsetY = 0;

        // The scaled case takes the rectangle's top-left, truncated to int; otherwise the
        // natural-size sticker is centered.
        if (rectF != null) {
            offsetX = (int) rectF.left;
            offsetY = (int) rectF.top;
        } else {
            offsetX += (width - contentWidth) / 2;
            offsetY += (height - contentHeight) / 2;
        }

        // The container's view matrix is inverted so the on-screen rectangle maps into the
        // container's untransformed coordinates; setInitialTransform then receives both the matrix
        // and the mapped rectangle.
        Matrix touchMatrix = container.getImageViewMatrix();
        Matrix touchReversedMatrix = new Matrix(touchMatrix);
        touchReversedMatrix.invert(touchReversedMatrix);

        // The top-left and bottom-right corners of the sticker's on-screen box.
        float[] mappedPoints = new float[]{
                offsetX, offsetY,
                offsetX + contentWidth, offsetY + contentHeight
        };

        MatrixUtils.mapPoints(touchReversedMatrix, mappedPoints);

        rectF = new RectF(mappedPoints[0], mappedPoints[1],
                mappedPoints[2], mappedPoints[3]);

        newView.setInitialTransform(touchMatrix, rectF);

        ((StickerViewOverlay)container).addStickerView(newView);
        ((StickerViewOverlay)container).setSelectedStickerView(newView);
    }

    private void hideSaveOperate() {
        // Closing the save panel keeps savedImagePath, so a later reopen shares the same file.
        ViewAnimator.fadeOut(this, saveOperateView, 0);
        ViewAnimator.fadeIn(this, toolbarArea, 0);
    }

    private String saveBitmap(String path, String fileName, Bitmap bitmap) {
        // A null bitmap from a failed composition turns into a null path, which is reported as
        // failure.
        if (bitmap == null) {
            return null;
        }

        File dir = new File(path);
        // Creates the whole directory tree when it is missing and gives up if it cannot be
        // created.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }

        // FileOutputStream truncates an existing file, so a file with the same name is
        // overwritten.
        File file = new File(dir, fileName);
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
            // Writes JPEG at quality 100. On success the bitmap is recycled, so the caller must
            // not use it afterwards. A media-scan broadcast is sent for the new file, and its
            // absolute path is returned.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                System.gc();
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(file);
                intent.setData(uri);
                this.sendBroadcast(intent);

                return file.getAbsolutePath();
            } else {
                return null;
            }
        } catch (Exception e) {
            // Any exception gives null after finally closes the stream.
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    private class SaveBitmapTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String imagePath;
            try {
                // Composition and writing run off the UI thread; any exception or OutOfMemoryError
                // becomes a null path, which onPostExecute shows as a failure.
                Bitmap composedBitmap = composeImage();

                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
                // The name has one-second resolution, so two saves in the same second get the same
                // name and the second overwrites the first.
                String imageName = "LOFTCam" + format.format(new Date()) + ".jpg";
                imagePath = saveBitmap(StoragePaths.loftcamDir, imageName, composedBitmap);
            } catch (Exception | OutOfMemoryError e) {
                e.printStackTrace();
                imagePath = null;
            }

            return imagePath;
        }

        @Override
        protected void onPostExecute(String path) {
            super.onPostExecute(path);
            // A failure clears savedImagePath, so share actions then receive null; success stores
            // the path for them.
            if (path == null) {
                saveOperateView.showFailed();
                savedImagePath = null;
            } else {
                saveOperateView.showSuccessful();
                savedImagePath = path;
            }
        }
    }

    private class FilterTask extends AsyncTask<Void, Void, Bitmap> {
        /**
         * Created in onPreExecute, which runs on the UI thread before doInBackground uses it.
         */
        private GPUImageView gpuImageView;
        private Bitmap sourceBitmap;
        private String filterName;

        public FilterTask(Bitmap bitmap, String name) {
            sourceBitmap = bitmap;
            filterName = name;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // A null filter name returns the source unchanged, so the slot gets its original
            // bitmap back.
            if (filterName == null) {
                return sourceBitmap;
            }

            return gpuImageView.filterBitmap(sourceBitmap, filterName);
        }

        @Override
        protected void onPreExecute() {
            gpuImageView = new GPUImageView(SingleModelActivity.this);
        }

        @Override
        protected void onPostExecute(Bitmap s) {
            // A null result leaves the slot's current bitmap as it is.
            if (s != null) {
                touchSlotLayout.setSelectedBitmap(s);
            }
        }
    }

}
