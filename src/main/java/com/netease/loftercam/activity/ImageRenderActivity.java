/*
 * An image editing screen that keeps every edit as a dom4j XML document whose root "param" holds
 * an INFO element, a PRESET element for the chosen filter, and one element per tonal adjustment.
 * currentDocument is the committed state, baseDocument is the working copy that panels preview,
 * and editDocument is scratch space for a single adjustment slider. Confirming a step copies
 * forward (edit into base, then base into current, with the old current pushed onto the undo
 * stack); cancelling copies backward. Crop, rotation and stickers are kept outside the documents.
 * Saving re-decodes the original file, rotates, crops, filters it through a second off-screen
 * GPUImageView, draws the sticker layer on top, then writes a JPEG and the XML.
 */
package com.netease.loftercam.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.callbacks.ItemBoundListener;
import app.camera.AdjustmentList;
import app.camera.AnalyticsInit;
import app.camera.AppUtils;
import app.camera.BitmapUtils;
import app.camera.DensityUtils;
import app.camera.ExifUtils;
import app.camera.FilterQuery;
import app.camera.StickerCatalog;
import app.camera.ViewAnimator;
import app.model.FilterParams;
import app.model.StickerInfo;
import app.share.ShareHelper;
import app.share.WeiboShareManager;
import app.ui.adapter.FilterAdapter;
import app.ui.adapter.ShareAdapter;
import app.ui.adapter.StickerAdapter;
import app.ui.adapter.StickerSeriesAdapter;
import app.ui.adapter.StyleAdapter;

import com.ezxr.loftercam.R;
import com.netease.loftercam.activity.session.StoragePaths;
import com.netease.loftercam.crop.CropImageView;
import com.netease.loftercam.crop.FlipDirection;
import com.netease.loftercam.entity.filters.FilterTable;
import com.netease.loftercam.gpuimage.GPUImageView;
import com.netease.loftercam.gpuimage.GPUImageRenderer;
import com.netease.loftercam.sticker.StickerView;
import com.netease.loftercam.sticker.StickerViewOverlay;
import com.netease.loftercam.sticker.drawable.StickerBitmapDrawable;
import com.netease.loftercam.sticker.container.StickerContainer;
import com.netease.loftercam.sticker.geometry.MatrixUtils;
import com.netease.loftercam.widget.CircleSeekbarOperateView;
import com.netease.loftercam.widget.ContrastImageView;
import com.netease.loftercam.widget.CropOperateView;
import com.netease.loftercam.widget.FilterOperateView;
import com.netease.loftercam.widget.LoadErrorDialog;
import com.netease.loftercam.widget.PsOperateView;
import com.netease.loftercam.widget.ResetOperateView;
import com.netease.loftercam.widget.SaveOperateView;
import com.netease.loftercam.widget.ScaleMode;
import com.netease.loftercam.widget.SingleSeekbarOperateView;
import com.netease.loftercam.widget.StartPointSeekBar;
import com.netease.loftercam.widget.StickerOperateView;
import com.netease.loftercam.widget.StickerSeriesOperateView;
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
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class ImageRenderActivity extends Activity {

    // 图片处理库接口
    private GPUImageView imageView, renderView;
    // 贴纸添加控件
    private StickerViewOverlay stickerOverlay;
    // 图片裁剪控件
    private CropImageView cropImageView;
    // 处理滤镜集合
    private ArrayList<FilterParams> filterItems;
    /**
     * Adapter positions run one ahead of filterItems indices: position p selects filterItems.get(p
     * - 1), and position 1, the first filter entry, is the one for which the intensity slider is
     * hidden.
     */
    private FilterAdapter filterAdapter;
    // 滤镜控件
    private FilterOperateView filterOperateView;
    // PS
    private PsOperateView psOperateView;
    // 单拉条
    private SingleSeekbarOperateView singleSeekbarOperateView;
    // 环形拉条
    private CircleSeekbarOperateView circleSeekbarOperateView;
    // 贴纸系列
    private StickerSeriesOperateView stickerSeriesOperateView;
    // 贴纸
    private StickerOperateView stickerOperateView;
    // 重置
    private ResetOperateView resetOperateView;
    // 保存分享
    private SaveOperateView saveOperateView;
    // 裁剪
    private CropOperateView cropOperateView;
    // Document XMLs
    private Document currentDocument, baseDocument, editDocument;
    // 底部工具栏
    private LinearLayout bottomToolbar, saveToolbarView;
    // 提示文字
    private TextView detailText;
    // 撤销/恢复
    private ImageView undoButton, redoButton;
    // 贴纸导览
    private RelativeLayout stickerGuideView;
    /**
     * Default shared preferences; this holds only the sticker guide flag, which onCreate reads
     * with a default of true and which both dismiss paths set to false.
     */
    private SharedPreferences prefs;
    // 对比按钮
    private ContrastImageView contrastButton;
    // 当前编辑滤镜类型
    private String currentFilterType, selectedTag, selectedLabel;
    // 当前滤镜
    private FilterParams currentFilter;
    // 滤镜列表
    private List<FilterTable> filterTables;
    // 打开贴纸面板时备份的贴纸
    private List<StickerView> stickerList;
    // 打开滤镜面板时备份的滤镜列表
    private List<FilterParams> filterBackup;
    // 图片路径
    private String imagePath;
    // 滤镜预览缩略图
    private Bitmap thumbnail;
    // 图片输出分辨率
    private int saveQuality = 2048;
    // Undo/Redo操作栈
    private Stack<Document> undoStack = new Stack<Document>();
    /**
     * Each stack entry is a full clone of a document. A panel confirm pushes the old
     * currentDocument onto undoStack and empties redoStack. Undo and redo move clones between the
     * two stacks, so entries are never shared with the live documents.
     */
    private Stack<Document> redoStack = new Stack<Document>();
    // 用于分享的图片路径
    private String savedImagePath = null;
    // 是否对图片进行过裁剪或贴纸修改
    private boolean hasEdited = false;
    // 保存裁剪矩形框比例，用于最终输出前的图像裁剪操作
    private RectF cropRect = null;
    // 保存旋转矩阵，用于最终输出前的图像旋转操作
    private Matrix rotateMatrix = null;

    // 获取排列好的滤镜列表
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 is the filter sorting screen launched from the adapter footer. PRESET
        // stores the filter as a list position, and initFilterOperate rebuilds filterItems in the
        // new order. Old positions in the history would then select different filters, so the
        // whole history is dropped.
        if (requestCode == 0 && 1 == resultCode) {
            // 如果滤镜序列已发生变化,修改对应属性
            if (data.getExtras().getBoolean("is_sorted")) {
                // 清空撤销和恢复的堆栈
                undoStack.clear();
                redoStack.clear();
                undoButton.setEnabled(false);
                redoButton.setEnabled(false);
                // 清空原有baseDocument并用当前图片uri进行重建
                baseDocument.clearContent();
                // The rebuilt document holds only INFO and the origin PRESET at position 1, so
                // committed adjustments are discarded along with the filter choice.
                baseDocument = createParamDocument(AppUtils.getFileUri(this, imagePath));
                // 清空原有currentDocument并用刚刚重建的baseDocument进行重建
                currentDocument.clearContent();
                // current is cloned from base so that both documents start from the same reset
                // state before the preview reloads.
                currentDocument = (Document) baseDocument.clone();
                // 加载currentDocument
                imageView.loadPreset(this.currentDocument, true);
                // 标识滤镜序列已改变
                filterSorted = true;
                // 装载滤镜数据
                initFilterOperate();
            }
        }
    }

    // 回退事件
    @Override
    public void onBackPressed() {
        // Exactly one panel is handled per press, checked in this fixed order. Dismissing the
        // guide also stores false under its key, so onCreate hides the guide on later launches.
        if (stickerGuideView.getVisibility() == RelativeLayout.VISIBLE) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("sticker_guide_321", false);
            editor.apply();
            ViewAnimator.fadeOut(this, stickerGuideView, 0);
        } else if (bottomToolbar.getVisibility() == LinearLayout.VISIBLE) {
            // With no crop or sticker confirmed and nothing on the undo stack, back leaves the
            // screen at once. Otherwise the toolbar is swapped for the reset panel, which offers
            // save, discard or stay.
            if (!hasEdited && (undoStack == null || undoStack.empty())) {
                super.onBackPressed();
                return;
            }
            ViewAnimator.fadeOut(this, bottomToolbar, 0);
            ViewAnimator.fadeIn(this, resetOperateView, 0);
        } else if (resetOperateView.getVisibility() == ResetOperateView.VISIBLE) {
            // Despite its name, showResetPanel hides the reset panel and brings back the toolbar.
            showResetPanel();
        } else if (cropOperateView.getVisibility() == CropOperateView.VISIBLE) {
            closeCropPanel();
        }  else if (filterOperateView.getVisibility() == FilterOperateView.VISIBLE) {
            closeFilterPanel();
        } else if (psOperateView.getVisibility() == PsOperateView.VISIBLE) {
            closePsPanel();
        } else if (singleSeekbarOperateView.getVisibility() == SingleSeekbarOperateView.VISIBLE) {
            closeSingleSeekbar();
        } else if (circleSeekbarOperateView.getVisibility() == CircleSeekbarOperateView.VISIBLE) {
            closeCircleSeekbar();
        } else if (stickerSeriesOperateView.getVisibility() == StickerSeriesOperateView.VISIBLE) {
            // Backing out of the sticker series panel behaves like its cancel button and restores
            // the stickers backed up when the panel opened.
            showStickerSeriesPanel();
        } else if (stickerOperateView.getVisibility() == StickerOperateView.VISIBLE) {
            // From a single pack's sticker list, back returns to the pack list rather than closing
            // the sticker tools.
            showStickerDetailPanel();
        } else if (saveOperateView.getVisibility() == SaveOperateView.VISIBLE) {
            showSavePanel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_render);

        // 初始化图片路径
        Intent intent = getIntent();
        // The path comes from the "imgPath" extra. When it is invalid, the error dialog is shown
        // and onCreate returns before any view or document is set up.
        imagePath = intent.getStringExtra("imgPath");
        // 判断图片路径是否有效，无效则显示读取错误
        if (!AppUtils.isValidPath(imagePath)) {
            showLoadError();
            return;
        }

        // 初始化当前Document
        currentDocument = createParamDocument(AppUtils.getFileUri(this, imagePath));
        // Both documents start identical: the origin preset at position 1 with no adjustments.
        baseDocument = (Document) currentDocument.clone();

        // 获取缩略图以供滤镜预览用
        thumbnail = BitmapUtils.decodeFileOriented(imagePath, 160, 160, ScaleMode.FIT);

        // 显示读取进度条
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("图像载入中");
        progressDialog.setCancelable(true);
        // The dialog is dismissed by the loading-finished listener below, once the GPU view has
        // decoded the image.
        progressDialog.show();

        // 初始化贴纸
        stickerOverlay = (StickerViewOverlay) findViewById(R.id.drawable_overlay);
        stickerOverlay.setForceSingleSelection(false);
        // 初始化裁剪控件
        cropImageView = (CropImageView) findViewById(R.id.crop_image_view);
        cropImageView.setCropOverlayCornerBitmap(R.drawable.icon_crop_corner);
        cropImageView.setGuidelines(1);
        cropImageView.setFixedAspectRatio(false);

        // 初始化图像库接口
        imageView = (GPUImageView) findViewById(R.id.gpu_image_view);
        // 设置加载完成监听器
        imageView.setOnLoadingFinishListener(new GPUImageRenderer.OnLoadingFinishListener() {
            @Override
            public void onLoadingFinish() {
                // The output size is only known after loading. The crop view is therefore given a
                // bitmap decoded at that size, and its minimum crop side is a tenth of the smaller
                // dimension, e.g. a 1080×1440 output gives min(108, 144) = 108.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // 绑定图像到裁剪控件
                int width = imageView.getOutputWidth();
                int height = imageView.getOutputHeight();
                Bitmap cropBitmap = BitmapUtils.decodeFileOriented(imagePath, width, height, ScaleMode.FIT);
                cropImageView.setImageBitmap(cropBitmap);
                cropImageView.setMinCropLength(Math.min(width / 10, height / 10));
            }
        });
        imageView.setImage(imagePath);
        // 额外初始化一个图像库接口，用于保存时渲染
        renderView = new GPUImageView(this);
        // This second view is never added to the layout. It exists so that renderAndSave can load
        // currentDocument and filter the full-size bitmap without disturbing the on-screen
        // preview.
        renderView.setImage(imagePath);

        // 获取图片保存分辨率
        SharedPreferences sp = getSharedPreferences("save_quality", MODE_PRIVATE);
        // This value is passed to SaveImageTask as the longest side used when the original is
        // decoded for saving; 2048 is used when nothing is stored.
        saveQuality = sp.getInt("save_quality", 2048);

        // 初始化各控件
        initToolbar();
        // These run after imageView is assigned because initToolbar hands imageView to the
        // contrast button. initToolbar also starts with the save button disabled; a crop, filter,
        // adjustment or sticker confirm enables it.
        initCropOperate();
        initFilterOperate();
        initPsOperate();
        initStickerSeriesOperate();
        initStickerOperate();
        initResetOperate();
        initSaveOperate();

        // 检测贴纸引导界面
        stickerGuideView = (RelativeLayout) findViewById(R.id.sticker_guide_view);
        stickerGuideView.setOnClickListener(toolbarClickListener);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The guide shows by default; the overlay is faded out only when the stored flag is false.
        boolean showGuide = prefs.getBoolean("sticker_guide_321", true);
        if(!showGuide) {
            ViewAnimator.fadeOut(this, stickerGuideView, 0);
        }

        // 初始化统计模块
        AnalyticsInit.initTracker(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents delivered back to this activity are passed to the share manager so it can
        // process the share response.
        WeiboShareManager.getInstance(this).handleResponse(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Tracking is closed while the screen is paused and resumed in onResume.
        DATracker.getInstance().close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DATracker.getInstance().resume();
    }

    // 底部栏监听器
    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.toolbar_reset_view:
                    // If no crop or sticker has been confirmed and the undo stack is empty, there
                    // is nothing to lose, so the screen closes instead of asking.
                    if (hasEdited || undoStack.size() > 0) {
                        ViewAnimator.fadeOut(ImageRenderActivity.this, bottomToolbar, 0);
                        ViewAnimator.fadeIn(ImageRenderActivity.this, resetOperateView, 0);
                    } else {
                        // 如果图片未进行过修改则直接返回主界面
                        finish();
                    }
                    break;
                case R.id.redo_btn:
                    if (!redoStack.isEmpty()) {
                        // The current state goes onto the undo stack before the redo entry
                        // replaces it. The preview is reloaded, the filter list selection is
                        // restored from the PRESET position, and base is resynced so the next
                        // panel starts from the restored state.
                        undoStack.push((Document) currentDocument.clone());
                        currentDocument = redoStack.pop();
                        // 装载redoStack出栈的currentDocument
                        imageView.loadPreset(currentDocument, true);
                        applyFilterState(currentDocument);
                        // The old base is always a clone, so clearing it cannot touch current or a
                        // stack entry.
                        baseDocument.clearContent();
                        baseDocument = (Document) currentDocument.clone();
                        if (!undoButton.isEnabled()) {
                            undoButton.setEnabled(true);
                        }
                    }
                    // Checked after the pop so the button turns off as soon as the last redo entry
                    // is used.
                    if (redoStack.isEmpty()) {
                        redoButton.setEnabled(false);
                    }
                    break;
                case R.id.undo_btn:
                    if (!undoStack.isEmpty()) {
                        // This mirrors redo: current goes onto the redo stack and the popped undo
                        // entry becomes current, base and the filter selection.
                        redoStack.push((Document) currentDocument.clone());
                        currentDocument = undoStack.pop();
                        // 装载undoStack出栈的currentDocument
                        imageView.loadPreset(currentDocument, true);
                        applyFilterState(currentDocument);
                        baseDocument.clearContent();
                        baseDocument = (Document) currentDocument.clone();
                        if (!redoButton.isEnabled()) {
                            redoButton.setEnabled(true);
                        }
                    }
                    if (undoStack.isEmpty()) {
                        undoButton.setEnabled(false);
                    }
                    break;
                case R.id.toolbar_crop_view:
                    // The crop view is placed over the preview, and the sticker layer, undo, redo
                    // and contrast controls are hidden until crop is confirmed or cancelled.
                    ViewAnimator.fadeIn(ImageRenderActivity.this, cropImageView, 0);
                    ViewAnimator.fadeIn(ImageRenderActivity.this, cropOperateView, 0);
                    ViewAnimator.fadeOut(ImageRenderActivity.this, undoButton, 0);
                    ViewAnimator.fadeOut(ImageRenderActivity.this, redoButton, 0);
                    ViewAnimator.fadeOut(ImageRenderActivity.this, contrastButton, 0);
                    ViewAnimator.fadeOut(ImageRenderActivity.this, bottomToolbar, 0);
                    ViewAnimator.fadeOut(ImageRenderActivity.this, stickerOverlay, 0);
                    break;
                case R.id.toolbar_filter_view:
                    ViewAnimator.fadeOut(ImageRenderActivity.this, undoButton, 0);
                    ViewAnimator.fadeOut(ImageRenderActivity.this, redoButton, 0);
                    ViewAnimator.fadeOut(ImageRenderActivity.this, bottomToolbar, 0);
                    ViewAnimator.fadeIn(ImageRenderActivity.this, filterOperateView, 0);
                    // 备份滤镜
                    if (filterBackup != null) {
                        filterBackup.clear();
                    } else {
                        filterBackup = new ArrayList<FilterParams>();
                    }
                    for (FilterParams tag : filterItems) {
                        filterBackup.add(tag.clone());
                    }
                    break;
                case R.id.toolbar_ps_view:
                    ViewAnimator.fadeOut(ImageRenderActivity.this, undoButton, 0);
                    ViewAnimator.fadeOut(ImageRenderActivity.this, redoButton, 0);
                    ViewAnimator.fadeOut(ImageRenderActivity.this, bottomToolbar, 0);
                    ViewAnimator.fadeIn(ImageRenderActivity.this, psOperateView, 0);
                    // 初始化editDocument
                    if(editDocument != null) {
                        editDocument.clearContent();
                    }
                    editDocument = (Document) baseDocument.clone();
                    break;
                case R.id.toolbar_sticker_view:
                    ViewAnimator.fadeOut(ImageRenderActivity.this, undoButton, 0);
                    ViewAnimator.fadeOut(ImageRenderActivity.this, redoButton, 0);
                    ViewAnimator.fadeOut(ImageRenderActivity.this, bottomToolbar, 0);
                    ViewAnimator.fadeIn(ImageRenderActivity.this, stickerSeriesOperateView, 0);
                    // 激活贴纸操作区域
                    stickerOverlay.setTouchEnabled(true);
                    // 备份已添加的贴纸
                    if (stickerList != null) {
                        stickerList.clear();
                    } else {
                        stickerList = new CopyOnWriteArrayList<StickerView>();
                    }
                    for (StickerView sticker : stickerOverlay.getmStickerList()) {
                        StickerView stickerView = sticker.clone();
                        if (stickerView != null) {
                            stickerList.add(stickerView);
                        }
                    }
                    break;
                case R.id.toolbar_save_view:
                    // The save panel shows its saving state first; SaveImageTask later switches it
                    // to success or failure.
                    saveOperateView.showSaving();
                    ViewAnimator.fadeOut(ImageRenderActivity.this, bottomToolbar, 0);
                    ViewAnimator.fadeIn(ImageRenderActivity.this, saveOperateView, 0);
                    renderAndSave();
                    break;
                case R.id.sticker_guide_view:
                    // A tap on the guide dismisses it and records that it should not show again.
                    ViewAnimator.fadeOut(ImageRenderActivity.this, stickerGuideView, 0);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("sticker_guide_321", false);
                    editor.apply();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Rotation and flip presses made since the last crop confirm: left rotation adds 90 and right
     * rotation subtracts 90. Crop OK sets all three back to zero.
     */
    private int horizontalFlipCount = 0, verticalFlipCount = 0, rotationDegrees = 0;

    // 裁剪面板监听器
    private View.OnClickListener cropClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.crop_cancel_btn:
                    closeCropPanel();
                    break;
                case R.id.crop_ok_btn:
                    // Confirming the crop swaps the preview to the cropped bitmap. It stores the
                    // crop rectangle, which getRenderedBitmap reads as fractions of the image
                    // size, and the crop view's rotation matrix. Both are applied to the full-size
                    // original at save time, so the crop is not in the undo history.
                    rotationDegrees = 0;
                    horizontalFlipCount = 0;
                    verticalFlipCount = 0;
                    hasEdited = true;
                    // 保存当前的裁剪条件，用于最终的图像输出
                    Bitmap cropBitmap = cropImageView.getCroppedImage();
                    if (cropBitmap != null) {
                        imageView.setImageBitmap(cropBitmap);
                    }
                    ImageRenderActivity.this.cropRect = cropImageView.getActualCropRectF();
                    ImageRenderActivity.this.rotateMatrix = cropImageView.getRotateMatrix();
                    ViewAnimator.fadeIn(ImageRenderActivity.this, bottomToolbar, 0);
                    ViewAnimator.fadeIn(ImageRenderActivity.this, stickerOverlay, 0);
                    ViewAnimator.fadeIn(ImageRenderActivity.this, undoButton, 0);
                    ViewAnimator.fadeIn(ImageRenderActivity.this, redoButton, 0);
                    ViewAnimator.fadeIn(ImageRenderActivity.this, contrastButton, 0);
                    ViewAnimator.fadeOut(ImageRenderActivity.this, cropImageView, 0);
                    ViewAnimator.fadeOut(ImageRenderActivity.this, cropOperateView, 0);
                    setToolbarEnabled(true);
                    DATracker.getInstance().trackEvent("裁剪");
                    break;
                default:
                    break;
            }
        }
    };

    // 滤镜操作面板监听器
    private View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.filter_cancel_btn:
                    closeFilterPanel();
                    break;
                case R.id.filter_ok_btn:
                    // Confirming a filter commits base as the new current: the old current goes
                    // onto the undo stack, and any redo history is dropped because it no longer
                    // follows from this state.
                    ViewAnimator.fadeOut(ImageRenderActivity.this, filterOperateView, 0);
                    ViewAnimator.fadeIn(ImageRenderActivity.this, bottomToolbar, 0);
                    ViewAnimator.fadeIn(ImageRenderActivity.this, undoButton, 0);
                    ViewAnimator.fadeIn(ImageRenderActivity.this, redoButton, 0);
                    // 将当前状态压入撤销栈
                    undoStack.push((Document) currentDocument.clone());
                    // 清空currentDocument,然后使用baseDocument进行重建
                    currentDocument.clearContent();
                    currentDocument = (Document) baseDocument.clone();
                    // 激活撤销按钮
                    if (!undoButton.isEnabled()) {
                        undoButton.setEnabled(true);
                    }
                    // 清空redoStack
                    if (!redoStack.isEmpty()) {
                        redoStack.clear();
                        redoButton.setEnabled(false);
                    }
                    setToolbarEnabled(true);
                    break;
            }
        }
    };

    // 滤镜排序是否改变标识，若为true表示改变，若为false表示未改变
    private boolean filterSorted = false;

    // 关闭滤镜面板
    private void closeFilterPanel() {
        // Used by both the cancel button and back. The filter list, selection and preview all
        // return to currentDocument, and base is overwritten, discarding the filter that was only
        // previewed.
        ViewAnimator.fadeOut(ImageRenderActivity.this, filterOperateView, 0);
        ViewAnimator.fadeIn(ImageRenderActivity.this, bottomToolbar, 0);
        ViewAnimator.fadeIn(ImageRenderActivity.this, undoButton, 0);
        ViewAnimator.fadeIn(ImageRenderActivity.this, redoButton, 0);
        // 若滤镜排序未改变，则用之前备份的滤镜列表恢复
        if(!filterSorted) {
            // After a sort, initFilterOperate has built a new list in the new order, so the backup
            // from the old order is only put back when the order is unchanged.
            filterItems.clear();
            filterItems.addAll(filterBackup);
        }
        // 恢复滤镜排序为未改变状态
        filterSorted = false;
        // 对图像重新应用currentDocument文件内容
        applyFilterState(this.currentDocument);
        // The preview is reloaded from current because item clicks and slider changes had loaded
        // the preview from base.
        imageView.loadPreset(ImageRenderActivity.this.currentDocument, true);
        baseDocument.clearContent();
        baseDocument = (Document) currentDocument.clone();
    }

    // 关闭PS面板
    private void closePsPanel() {
        // Adjustments confirmed with the sliders only reached base. Cancelling the panel reloads
        // current and overwrites base, so all of them are dropped together.
        ViewAnimator.fadeOut(ImageRenderActivity.this, psOperateView, 0);
        ViewAnimator.fadeIn(ImageRenderActivity.this, bottomToolbar, 0);
        ViewAnimator.fadeIn(ImageRenderActivity.this, undoButton, 0);
        ViewAnimator.fadeIn(ImageRenderActivity.this, redoButton, 0);
        // 对图像重新应用currentDocument文件内容
        imageView.loadPreset(ImageRenderActivity.this.currentDocument, true);
        // 使用currentDocument覆盖baseDocument，使其恢复为过去的样子
        baseDocument.clearContent();
        baseDocument = (Document) currentDocument.clone();
    }

    // 关闭裁剪面板
    private void closeCropPanel() {
        // Cancelling only restores visibility; cropRect, rotateMatrix and the preview image keep
        // their values from the last confirmed crop.
        ViewAnimator.fadeIn(ImageRenderActivity.this, bottomToolbar, 0);
        ViewAnimator.fadeIn(ImageRenderActivity.this, stickerOverlay, 0);
        ViewAnimator.fadeIn(ImageRenderActivity.this, undoButton, 0);
        ViewAnimator.fadeIn(ImageRenderActivity.this, redoButton, 0);
        ViewAnimator.fadeIn(ImageRenderActivity.this, contrastButton, 0);
        ViewAnimator.fadeOut(ImageRenderActivity.this, cropImageView, 0);
        ViewAnimator.fadeOut(ImageRenderActivity.this, cropOperateView, 0);
    }

    // 关闭单拉条转盘
    private void closeSingleSeekbar() {
        // The preview returns to base and the scratch document is rebuilt from it, so a slider
        // change that was not confirmed is lost.
        ViewAnimator.fadeOut(ImageRenderActivity.this, singleSeekbarOperateView, 0);
        ViewAnimator.fadeIn(ImageRenderActivity.this, psOperateView, 0);
        // 对图像重新应用baseDocument文件内容
        imageView.loadPreset(ImageRenderActivity.this.baseDocument, true);
        // 使用baseDocument覆盖editDocument，使其恢复为过去的样子
        editDocument.clearContent();
        editDocument = (Document) baseDocument.clone();
    }

    // 裁剪控件初始化
    private void initCropOperate() {
        // 设置监听器
        cropOperateView = (CropOperateView) findViewById(R.id.crop_operate_view);
        // All four buttons share one listener. Only the cancel and OK ids have cases, so other ids
        // fall to the default.
        cropOperateView.setCropListener(cropClickListener);
        cropOperateView.setRotateListener(cropClickListener);
        cropOperateView.setCropCancelListener(cropClickListener);
        cropOperateView.setCropOkListener(cropClickListener);
        // 初始化裁剪比例Click事件
        cropOperateView.setCropItemClickListener(new ItemBoundListener() {
            @Override
            public void onItemBound(View view, int position) {
                // Fixed ratios are passed as scaled pairs, e.g. 40 by 30 keeps the same 4:3 shape
                // as 4 by 3; position 0 unlocks free cropping.
                switch (position) {
                    case 0:
                        // 自由裁剪
                        cropImageView.setFixedAspectRatio(false);
                        break;
                    case 1:
                        // 1:1
                        cropImageView.setFixedAspectRatio(true);
                        cropImageView.setAspectRatio(10, 10);
                        break;
                    case 2:
                        // 4:3
                        cropImageView.setFixedAspectRatio(true);
                        cropImageView.setAspectRatio(40, 30);
                        break;
                    case 3:
                        // 3:4
                        cropImageView.setFixedAspectRatio(true);
                        cropImageView.setAspectRatio(30, 40);
                        break;
                    case 4:
                        // 16:9
                        cropImageView.setFixedAspectRatio(true);
                        cropImageView.setAspectRatio(160, 90);
                        break;
                    case 5:
                        // 9:16
                        cropImageView.setFixedAspectRatio(true);
                        cropImageView.setAspectRatio(90, 160);
                        break;
                    default:
                        break;
                }
            }
        });
        // 初始化旋转,翻转操作Click事件
        cropOperateView.setRotateItemClickListener(new ItemBoundListener() {
            @Override
            public void onItemBound(View view, int position) {
                switch (position) {
                    case 0:
                        // 逆时针旋转90度
                        cropImageView.rotateImage(-90);
                        rotationDegrees += 90;
                        break;
                    case 1:
                        // 顺时针旋转90度
                        cropImageView.rotateImage(90);
                        rotationDegrees -= 90;
                        break;
                    case 2:
                        // 左右翻转
                        cropImageView.flipImage(FlipDirection.LEFT_RIGHT);
                        horizontalFlipCount++;
                        break;
                    case 3:
                        // 上下翻转
                        cropImageView.flipImage(FlipDirection.UP_DOWN);
                        verticalFlipCount++;
                        break;
                    default:
                        break;
                }
            }
        });
    }

    // 滤镜控件初始化
    private void initFilterOperate() {
        // 初始化滤镜控件
        filterOperateView = (FilterOperateView) findViewById(R.id.filter_operate_view);

        // 装载滤镜数据
        filterTables = FilterQuery.queryPresetsEnabled();
        filterItems = new ArrayList<FilterParams>();
        for (FilterTable table : filterTables) {
            FilterParams desc = new FilterParams(table);
            filterItems.add(desc);
        }
        filterAdapter = new FilterAdapter(this, filterItems);
        if (thumbnail != null) {
            filterAdapter.setPreviewBitmap(thumbnail);
        }
        // 排序按钮事件
        filterAdapter.setFooterClickListener(new View.OnClickListener() {
            // Request code 0 is what onActivityResult checks to detect a changed filter order.
            @Override
            public void onClick(View view) {
                // 使用统计
                DATracker.getInstance().trackEvent("滤镜排序启动次数");
                // 进入排序界面
                Intent sortIntent = new Intent(ImageRenderActivity.this, SortingFiltersActivity.class);
                startActivityForResult(sortIntent, 0);
            }
        });
        // item 元素单击事件
        filterAdapter.setItemClickListener(new ItemBoundListener() {
            @Override
            public void onItemBound(View view, int position) {
                // 将选定项移至 SeekBar 正对的位置
                filterOperateView.scrollToItem(position);
                // 更新选中状态
                filterAdapter.setSelectedPosition(position);
                filterAdapter.notifyDataSetChanged();

                // 获取对应的滤镜类型
                currentFilter = filterItems.get(position - 1);
                if (1 == position) {
                    filterOperateView.setSeekbarVisibility(View.INVISIBLE);
                } else {
                    // 设置滤镜强度
                    filterOperateView.setSeekbarValue(currentFilter.getIntensity());
                    filterOperateView.setSeekbarVisibility(View.VISIBLE);
                }

                // 获取滤镜类型
                FilterTable table = currentFilter.getTable();
                // The filter key is the algorithm name or, when that is null, the url;
                // applyFilterState and FilterThumbnailTask derive the key the same way.
                currentFilterType = table.algorithm == null ? table.url : table.algorithm;

                // 加载滤镜
                Element rootElement = baseDocument.getRootElement();
                // Only base is changed, so the choice is previewed but not committed until OK. The
                // position is written as well so that undo, redo and cancel can reselect the list
                // entry. For example, position 3 at intensity 80 gives PRESET ratio "80" and
                // position "3".
                rootElement.element("PRESET").attribute("type").setValue(currentFilterType);
                rootElement.element("PRESET").attribute("ratio").setValue(String.valueOf(currentFilter.getIntensity()));
                rootElement.element("PRESET").attribute("position").setValue(String.valueOf(position));
                imageView.loadPreset(baseDocument, true);

                // 禁用新标签
                if (table.newFlag > 0) {
                    // A filter with a positive newFlag has it cleared through FilterQuery the
                    // first time it is tapped.
                    FilterQuery.disableFilter(table);
                }
            }
        });
        filterOperateView.setAdapter(filterAdapter);
        filterOperateView.setFilterCancelListener(filterClickListener);
        filterOperateView.setFilterOkListener(filterClickListener);
        // 默认隐藏 Seekbar
        filterOperateView.setSeekbarVisibility(View.INVISIBLE);
        // 设置滤镜强度变化监听器
        filterOperateView.setSeekbarChangeListener(new StartPointSeekBar.SeekBarListener() {
            @Override
            public void onValueChanged(StartPointSeekBar seekBar, Integer newValue) {
                showDetailText("滤镜强度", newValue);
            }

            @Override
            public void onStopTracking(StartPointSeekBar seekBar) {
                ViewAnimator.fadeOut(ImageRenderActivity.this, detailText, 0);
                // 更新滤镜强度并重新装载滤镜
                currentFilter.setIntensity(seekBar.getCurrentSeekValue());
                baseDocument.getRootElement().element("PRESET").attribute("ratio").
                        setValue(String.valueOf(currentFilter.getIntensity()));
                imageView.loadPreset(baseDocument, true);
            }
        });
        // 执行图像加载，生成缩略图
        new FilterThumbnailTask(filterTables.size(), filterAdapter).execute();
    }

    // PS面板监听器
    private View.OnClickListener psClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ps_cancel_btn:
                    closePsPanel();
                    break;
                // This is the same commit as filter OK: current goes onto the undo stack, base
                // becomes current, and redo is cleared.
                case R.id.ps_ok_btn:
                    ViewAnimator.fadeOut(ImageRenderActivity.this, psOperateView, 0);
                    ViewAnimator.fadeIn(ImageRenderActivity.this, bottomToolbar, 0);
                    ViewAnimator.fadeIn(ImageRenderActivity.this, undoButton, 0);
                    ViewAnimator.fadeIn(ImageRenderActivity.this, redoButton, 0);
                    // 将当前状态压入撤销栈
                    undoStack.push((Document) currentDocument.clone());
                    // 清空currentDocument,然后使用baseDocument进行重建
                    currentDocument.clearContent();
                    currentDocument = (Document) baseDocument.clone();
                    // 激活撤销按钮
                    if (!undoButton.isEnabled()) {
                        undoButton.setEnabled(true);
                    }
                    // 清空redoStack
                    if (!redoStack.isEmpty()) {
                        redoStack.clear();
                        redoButton.setEnabled(false);
                    }
                    setToolbarEnabled(true);
                    break;
            }
        }
    };

    // PS控件初始化
    private void initPsOperate() {
        // 初始化操作面板
        psOperateView = (PsOperateView) findViewById(R.id.ps_operate_view);
        // 初始化风格区域
        StyleAdapter styleAdapter = new StyleAdapter(this);
        styleAdapter.setItemClickListener(new ItemBoundListener() {
            @Override
            public void onItemBound(View view, int position) {
                // The adjustment element is named after the tapped item and looked up in the
                // scratch document, so earlier adjustments carry over through base.
                Element rootElement = editDocument.getRootElement();
                String tagName = AdjustmentList.adjustItems.get(position).getName();
                Element tagElement = rootElement.element(tagName);
                // 将tagName赋值给类变量selectedTag
                selectedTag = tagName;
                selectedLabel = getResources().getString(AdjustmentList.adjustItems.get(position).getLeft());
                switch (position) {
                    case 8:// 使用双色模型
                    // Positions 8 and 9 use the ring control with colour buttons. They differ only
                    // in which colour set is applied to it.
                    case 9:
                        if (position == 8) {
                            circleSeekbarOperateView.applyDefaultColors();
                        } else {
                            circleSeekbarOperateView.applySelectedColors();
                        }
                        // 设置Circle Seekbar显示的名称
                        circleSeekbarOperateView.setCircleSeekbarName(AdjustmentList.adjustItems.get(position).getLeft());
                        // 设置初始Circle Seekbar 精度和颜色
                        if(tagElement != null) {
                            // An existing element means this adjustment was set before, so its
                            // stored colour and ratio are parsed back into the control.
                            circleSeekbarOperateView.setSelection(Integer.parseInt(tagElement.attributeValue("colortype")));
                            circleSeekbarOperateView.setCircleSeekbarValue(Integer.parseInt(tagElement.attributeValue("ratio")));
                        } else {
                            // A missing element is created with ratio 0 and colortype -1 (no
                            // colour button chosen), so the slider and colour listeners can later
                            // set attributes without a null check.
                            rootElement.addElement(tagName);
                            rootElement.element(tagName).addAttribute("ratio","0");
                            rootElement.element(tagName).addAttribute("colortype", "-1");
                            circleSeekbarOperateView.setSelection(-1);
                            circleSeekbarOperateView.setCircleSeekbarValue(0);
                        }
                        ViewAnimator.fadeOut(ImageRenderActivity.this, psOperateView, 0);
                        ViewAnimator.fadeIn(ImageRenderActivity.this, circleSeekbarOperateView, 0);
                        break;
                    default:
                        // 设置Single Seekbar显示的名称
                        singleSeekbarOperateView.setSingleSeekbarTextName(AdjustmentList.adjustItems.get(position).getLeft());
                        // 设置Seekbar的取值范围
                        singleSeekbarOperateView.setRange(AdjustmentList.adjustItems.get(position).getRight(),
                                AdjustmentList.adjustItems.get(position).getBottom());
                        // 设置初始Single Seekbar 精度
                        if(tagElement != null) {
                            // Existing ratio values are shown again; otherwise the element is
                            // created at 0, as for the ring control.
                            singleSeekbarOperateView.setSingleSeekbarValue(Integer.parseInt(tagElement.attributeValue("ratio")));
                        } else {
                            rootElement.addElement(tagName);
                            rootElement.element(tagName).addAttribute("ratio", "0");
                            singleSeekbarOperateView.setSingleSeekbarValue(0);
                        }
                        ViewAnimator.fadeOut(ImageRenderActivity.this, psOperateView, 0);
                        ViewAnimator.fadeIn(ImageRenderActivity.this, singleSeekbarOperateView, 0);
                        break;
                }
            }
        });
        psOperateView.setAdapter(styleAdapter);
        psOperateView.setPsCancelListener(psClickListener);
        psOperateView.setPsOkListener(psClickListener);
        // 初始化单精度控件
        singleSeekbarOperateView = (SingleSeekbarOperateView) findViewById(R.id.single_seekbar_operate_view);
        // 设置精度变化监听器
        singleSeekbarOperateView.setSingleSeekbarListener(new StartPointSeekBar.SeekBarListener() {
            @Override
            public void onValueChanged(StartPointSeekBar seekBar, Integer newValue) {
                showDetailText(selectedLabel, newValue);
            }

            @Override
            public void onStopTracking(StartPointSeekBar seekBar) {
                ViewAnimator.fadeOut(ImageRenderActivity.this, detailText, 0);
                // 修改当前tag下的ratio属性值，如 <SATURATION ratio="" />
                editDocument.getRootElement().element(selectedTag).attribute("ratio").setValue(String.valueOf(seekBar.getCurrentSeekValue()));
                imageView.loadPreset(editDocument, true);
            }
        });
        // 设置取消，应用监听器
        singleSeekbarOperateView.setSingleSeekbarCancelListener(singleSeekbarClickListener);
        singleSeekbarOperateView.setSingleSeekbarOkListener(singleSeekbarClickListener);

        // 初始化环形精度控件
        circleSeekbarOperateView = (CircleSeekbarOperateView) findViewById(R.id.circle_seekbar_operate_view);
        // 设置精度变化监听器
        circleSeekbarOperateView.setCircleSeekbarListener(new StartPointSeekBar.SeekBarListener() {
            @Override
            public void onValueChanged(StartPointSeekBar seekBar, Integer newValue) {
                showDetailText(selectedLabel, newValue);
            }

            @Override
            public void onStopTracking(StartPointSeekBar seekBar) {
                ViewAnimator.fadeOut(ImageRenderActivity.this, detailText, 0);
                // The ring slider writes the same ratio attribute as the single slider; colour
                // choice is stored separately in colortype.
                editDocument.getRootElement().element(selectedTag).attribute("ratio").setValue(String.valueOf(seekBar.getCurrentSeekValue()));
                //对图像进行滤镜处理
                imageView.loadPreset(editDocument, true);
            }
        });
        // 设置预设颜色View的监听器
        circleSeekbarOperateView.setCircleBtnView0Listener(circleClickListener);
        circleSeekbarOperateView.setCircleBtnView1Listener(circleClickListener);
        circleSeekbarOperateView.setCircleBtnView2Listener(circleClickListener);
        circleSeekbarOperateView.setCircleBtnView3Listener(circleClickListener);
        circleSeekbarOperateView.setCircleBtnView4Listener(circleClickListener);
        circleSeekbarOperateView.setCircleBtnView5Listener(circleClickListener);
        // 设置取消，应用监听器
        circleSeekbarOperateView.setCircleSeekbarCancelListener(circleClickListener);
        circleSeekbarOperateView.setCircleSeekbarOkListener(circleClickListener);
    }

    // 单拉条转盘监听器
    private View.OnClickListener singleSeekbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.single_seekbar_cancel_btn:
                    closeSingleSeekbar();
                    break;
                case R.id.single_seekbar_ok_btn:
                    // OK on a slider only promotes the scratch document into base. The change is
                    // committed to current, and so to the undo history, only when the adjustment
                    // panel itself is confirmed.
                    ViewAnimator.fadeOut(ImageRenderActivity.this, singleSeekbarOperateView, 0);
                    ViewAnimator.fadeIn(ImageRenderActivity.this, psOperateView, 0);
                    // 使用editDocument覆盖baseDocument，实现对单拉条转盘操作的记录
                    baseDocument.clearContent();
                    baseDocument = (Document) editDocument.clone();
                    break;
            }
        }
    };

    // 环形精度转盘监听器
    private View.OnClickListener circleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // For the colour buttons this element always exists, because opening the ring control
            // creates it when it is missing.
            Element element = editDocument.getRootElement().element(selectedTag);
            switch (view.getId()) {
                case R.id.circle_btn_view_0:
                    // 响应色块选择操作
                    circleSeekbarOperateView.setSelection(0);
                    // colortype holds the index of the chosen colour button, 0 to 5; -1 is the
                    // value used before any button is picked.
                    element.attribute("colortype").setValue(String.valueOf(0));
                    // 对图像进行滤镜处理
                    imageView.loadPreset(editDocument, true);
                    break;
                case R.id.circle_btn_view_1:
                    circleSeekbarOperateView.setSelection(1);
                    element.attribute("colortype").setValue(String.valueOf(1));
                    imageView.loadPreset(editDocument, true);
                    break;
                case R.id.circle_btn_view_2:
                    circleSeekbarOperateView.setSelection(2);
                    element.attribute("colortype").setValue(String.valueOf(2));
                    imageView.loadPreset(editDocument, true);
                    break;
                case R.id.circle_btn_view_3:
                    circleSeekbarOperateView.setSelection(3);
                    element.attribute("colortype").setValue(String.valueOf(3));
                    imageView.loadPreset(editDocument, true);
                    break;
                case R.id.circle_btn_view_4:
                    circleSeekbarOperateView.setSelection(4);
                    element.attribute("colortype").setValue(String.valueOf(4));
                    imageView.loadPreset(editDocument, true);
                    break;
                case R.id.circle_btn_view_5:
                    circleSeekbarOperateView.setSelection(5);
                    element.attribute("colortype").setValue(String.valueOf(5));
                    imageView.loadPreset(editDocument, true);
                    break;
                case R.id.circle_seekbar_cancel_btn:
                    closeCircleSeekbar();
                    break;
                case R.id.circle_seekbar_ok_btn:
                    ViewAnimator.fadeOut(ImageRenderActivity.this, circleSeekbarOperateView, 0);
                    ViewAnimator.fadeIn(ImageRenderActivity.this, psOperateView, 0);
                    // 使用editDocument覆盖baseDocument，实现对环形精度转盘操作的记录
                    baseDocument.clearContent();
                    // As with the single slider, this promotes the scratch document into base
                    // without touching current or the undo stack.
                    baseDocument = (Document) editDocument.clone();
                    break;
            }
        }
    };

    // 关闭环形精度转盘面板
    private void closeCircleSeekbar() {
        ViewAnimator.fadeOut(ImageRenderActivity.this, circleSeekbarOperateView, 0);
        ViewAnimator.fadeIn(ImageRenderActivity.this, psOperateView, 0);
        // 对图像重新应用baseDocument文件内容
        imageView.loadPreset(ImageRenderActivity.this.baseDocument, true);
        // 使用baseDocument覆盖editDocument，使其恢复为过去的样子
        editDocument.clearContent();
        editDocument = (Document) baseDocument.clone();
    }

    // 贴纸面板监听器
    private View.OnClickListener stickerSeriesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.sticker_series_cancel_btn:
                    showStickerSeriesPanel();
                    break;
                case R.id.sticker_series_ok_btn:
                    // Stickers live on the overlay, not in any document, so confirming them pushes
                    // nothing onto the undo stack, and undo or redo never changes them. hasEdited
                    // is what makes back and reset ask before leaving.
                    hasEdited = true;
                    stickerOverlay.setSelectedStickerView(null);
                    // 禁用贴纸操作区域
                    stickerOverlay.setTouchEnabled(false);
                    ViewAnimator.fadeOut(ImageRenderActivity.this, stickerSeriesOperateView, 0);
                    ViewAnimator.fadeIn(ImageRenderActivity.this, bottomToolbar, 0);
                    ViewAnimator.fadeIn(ImageRenderActivity.this, undoButton, 0);
                    ViewAnimator.fadeIn(ImageRenderActivity.this, redoButton, 0);
                    ViewAnimator.fadeIn(ImageRenderActivity.this, contrastButton, 0);
                    setToolbarEnabled(true);
                    break;
                case R.id.sticker_series_header_area:
                    // The header area of the pack list shows a toast and records an analytics
                    // event.
                    Toast.makeText(ImageRenderActivity.this, "敬请期待", Toast.LENGTH_SHORT).show();
                    DATracker.getInstance().trackEvent("贴纸商店进入");
                    break;
            }
        }
    };

    // 贴纸控件初始化
    private void initStickerSeriesOperate() {
        // 初始化操作面板
        stickerSeriesOperateView = (StickerSeriesOperateView) findViewById(R.id.sticker_series_operate_view);
        // 初始化贴纸套件区域
        StickerSeriesAdapter seriesAdapter = new StickerSeriesAdapter(this, StickerCatalog.packCovers);
        seriesAdapter.setItemListener(new ItemBoundListener() {
            @Override
            public void onItemBound(View view, final int position) {
                // 获取选定套件的贴纸列表
                final List<StickerInfo> stickers = StickerCatalog.stickerGroups.get(position);
                StickerAdapter stickerAdapter = new StickerAdapter(ImageRenderActivity.this, stickers);
                stickerAdapter.setItemListener(new ItemBoundListener() {
                    @Override
                    public void onItemBound(View stickerView, final int stickerPosition) {
                        addSticker(ImageRenderActivity.this, stickerOverlay, stickers.get(stickerPosition));
                    }
                });
                // 将提示文字设置为选定套件名
                stickerOperateView.setStickerDetailText(StickerCatalog.packCovers.get(position).getDescription());
                // 装载选定套件的贴纸
                stickerOperateView.setAdapter(stickerAdapter);
                ViewAnimator.fadeOut(ImageRenderActivity.this, stickerSeriesOperateView, 0);
                ViewAnimator.fadeIn(ImageRenderActivity.this, stickerOperateView, 0);
            }
        });
        stickerSeriesOperateView.setAdapter(seriesAdapter);
        stickerSeriesOperateView.setStickerSeriesCancelListener(stickerSeriesClickListener);
        stickerSeriesOperateView.setStickerSeriesOkListener(stickerSeriesClickListener);
    }

    // 贴纸详细列表监听器
    private View.OnClickListener stickerHeaderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.sticker_header_area:
                    showStickerDetailPanel();
                    break;
            }
        }
    };

    // 贴纸详细面板初始化
    private void initStickerOperate() {
        stickerOperateView = (StickerOperateView) findViewById(R.id.sticker_operate_view);
        // Only the header area is wired; tapping it goes back from a pack's stickers to the pack
        // list.
        stickerOperateView.setStickerHeaderListener(stickerHeaderClickListener);
    }

    // 返回贴纸页面
    private void showStickerDetailPanel() {
        ViewAnimator.fadeOut(ImageRenderActivity.this, stickerOperateView, 0);
        ViewAnimator.fadeIn(ImageRenderActivity.this, stickerSeriesOperateView, 0);
    }

    // 取消贴纸
    private void showStickerSeriesPanel() {
        // The overlay's list is replaced by the clones saved when the panel opened, which removes
        // added stickers and restores moved or deleted ones.
        stickerOverlay.setmStickerList(stickerList);
        // 重设激活项
        stickerOverlay.setSelectedStickerView(null);
        // 禁用贴纸操作区域
        stickerOverlay.setTouchEnabled(false);
        ViewAnimator.fadeOut(ImageRenderActivity.this, stickerSeriesOperateView, 0);
        ViewAnimator.fadeIn(ImageRenderActivity.this, bottomToolbar, 0);
        ViewAnimator.fadeIn(ImageRenderActivity.this, undoButton, 0);
        ViewAnimator.fadeIn(ImageRenderActivity.this, redoButton, 0);
        ViewAnimator.fadeIn(ImageRenderActivity.this, contrastButton, 0);
    }

    // 重置监听器
    private void initResetOperate() {
        // 初始化重置操作面板
        resetOperateView = (ResetOperateView) findViewById(R.id.reset_operate_view);
        resetOperateView.setResetListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 saves, position 1 leaves without saving, and any other position
                // returns to the toolbar.
                switch (position) {
                case 0:
                    ViewAnimator.fadeOut(ImageRenderActivity.this, resetOperateView, 0);
                    ViewAnimator.fadeIn(ImageRenderActivity.this, saveOperateView, 0);
                    renderAndSave();
                    break;
                case 1:
                    finish();
                    break;
                default:
                    showResetPanel();
                    break;
                }
            }
        });
    }

    // 关闭重置面板，恢复底部工具栏
    private void showResetPanel() {
        ViewAnimator.fadeOut(ImageRenderActivity.this, resetOperateView, 0);
        ViewAnimator.fadeIn(ImageRenderActivity.this, bottomToolbar, 0);
    }

    // 保存分享监听器
    private void initSaveOperate() {
        // 初始化导出面板
        saveOperateView = (SaveOperateView) findViewById(R.id.save_operate_view);
        ShareAdapter shareAdapter = new ShareAdapter(this);
        shareAdapter.setItemListener(new ItemBoundListener() {
            @Override
            public void onItemBound(View view, int position) {
                // Here the position argument is compared to drawable ids, so the share adapter
                // reports each item's icon resource rather than its index. savedImagePath is null
                // until a save has succeeded.
                switch (position) {
                    case R.drawable.icon_share_quarorix_selector:
                        DATracker.getInstance().trackEvent("编辑分享到LOFTER");
                        ShareHelper.shareImageToQuarorix(ImageRenderActivity.this, savedImagePath);
                        break;
                    case R.drawable.icon_share_weibo_selector:
                        DATracker.getInstance().trackEvent("编辑分享到微博");
                        ShareHelper.shareImageToWeibo(ImageRenderActivity.this, savedImagePath);
                        break;
                    case R.drawable.icon_share_qq_selector:
                        DATracker.getInstance().trackEvent("编辑分享到QQ好友");
                        ShareHelper.shareImageToQQ(ImageRenderActivity.this, savedImagePath, 2);
                        break;
                    case R.drawable.icon_share_wechat_selector:
                        DATracker.getInstance().trackEvent("编辑分享到微信好友");
                        ShareHelper.shareImageToWeChat(ImageRenderActivity.this, savedImagePath, 0);
                        break;
                    case R.drawable.icon_share_wmonent_selector:
                        DATracker.getInstance().trackEvent("编辑分享到朋友圈");
                        ShareHelper.shareImageToWeChat(ImageRenderActivity.this, savedImagePath, 1);
                        break;
                    case R.drawable.icon_share_more_selector:
                        DATracker.getInstance().trackEvent("编辑分享到更多");
                        ShareHelper.shareImageToSystem(ImageRenderActivity.this, savedImagePath);
                        break;
                }
            }
        });
        saveOperateView.setAdapter(shareAdapter);
        saveOperateView.setSaveMaskListener(saveClickListener);
        saveOperateView.setSaveBackListener(saveClickListener);
    }

    // 滤镜工具栏初始化
    private void initToolbar() {
        // 主提示文字初始化
        detailText = (TextView) findViewById(R.id.main_detail_text);

        // 撤销重做初始化
        undoButton = (ImageView) findViewById(R.id.undo_btn);
        undoButton.setOnClickListener(toolbarClickListener);
        undoButton.setEnabled(false);
        redoButton = (ImageView) findViewById(R.id.redo_btn);
        redoButton.setOnClickListener(toolbarClickListener);
        redoButton.setEnabled(false);

        // 输出对比初始化
        contrastButton = (ContrastImageView) findViewById(R.id.contrast_btn);
        // The contrast button is bound to the preview view, to which it reports its state.
        contrastButton.setOnOriginListener(imageView);

        // 底部工具栏初始化
        bottomToolbar = (LinearLayout) findViewById(R.id.bottom_toolbar_area);
        // 重置面板
        findViewById(R.id.toolbar_reset_view).setOnClickListener(toolbarClickListener);
        // 裁剪面板
        findViewById(R.id.toolbar_crop_view).setOnClickListener(toolbarClickListener);
        // 滤镜面板
        findViewById(R.id.toolbar_filter_view).setOnClickListener(toolbarClickListener);
        // PS面板
        findViewById(R.id.toolbar_ps_view).setOnClickListener(toolbarClickListener);
        // 贴纸面板
        findViewById(R.id.toolbar_sticker_view).setOnClickListener(toolbarClickListener);
        // 保存面板
        saveToolbarView = (LinearLayout) findViewById(R.id.toolbar_save_view);
        saveToolbarView.setOnClickListener(toolbarClickListener);

        // Saving stays disabled until a crop, filter, adjustment or sticker step is confirmed.
        setToolbarEnabled(false);
    }

    // 保存按钮点击事件
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Tapping the mask hides the save panel; the back text leaves the editor.
                case R.id.save_mask_view:
                    // 保存分享面板消失
                    showSavePanel();
                    break;
                case R.id.save_back_text:
                    finish();
                    break;
            }
        }
    };

    // 恢复主工具栏处于活动状态
    private void showSavePanel() {
        ViewAnimator.fadeOut(ImageRenderActivity.this, saveOperateView, 0);
        ViewAnimator.fadeIn(ImageRenderActivity.this, bottomToolbar, 0);
    }

    // 统计保存事件
    private void trackSaveEvents() {
        // One event is recorded per save, plus one per committed adjustment element. Intensity is
        // counted only when it differs from 100, the value a new PRESET starts at.
        DATracker.getInstance().trackEvent("保存图像");
        if (currentFilter != null) {
            DATracker.getInstance().trackEvent("编辑滤镜:" + currentFilter.getTable().name);
        }
        if (currentDocument != null && currentDocument.hasContent()) {
            Element rootElement = currentDocument.getRootElement();
            // 对现有滤镜强度和PS操作进行统计
            if (currentFilter != null && 100 != currentFilter.getIntensity()) {
                DATracker.getInstance().trackEvent("滤镜强度");
            }
            if(rootElement.element("TEMPERATURE") != null) {
                DATracker.getInstance().trackEvent("色温");
            }
            if(rootElement.element("SATURATION") != null) {
                DATracker.getInstance().trackEvent("饱和度");
            }
            if(rootElement.element("EXPOSURE") != null) {
                DATracker.getInstance().trackEvent("亮度");
            }
            if(rootElement.element("CONTRAST") != null) {
                DATracker.getInstance().trackEvent("对比度");
            }
            if(rootElement.element("CLARITY") != null) {
                DATracker.getInstance().trackEvent("清晰度");
            }
            if(rootElement.element("SHARPNESS") != null) {
                DATracker.getInstance().trackEvent("锐度");
            }
            if(rootElement.element("GRAIN") != null) {
                DATracker.getInstance().trackEvent("噪点");
            }
            if(rootElement.element("VIGNETTE") != null) {
                DATracker.getInstance().trackEvent("暗角");
            }
            // HIGHLIGHT and DARKNESS elements can carry both a ratio and a colortype, so each
            // attribute is reported as a separate event.
            if(rootElement.element("HIGHLIGHT") != null && rootElement.element("HIGHLIGHT").attribute("ratio") != null) {
                DATracker.getInstance().trackEvent("高光细节");
            }
            if(rootElement.element("HIGHLIGHT") != null && rootElement.element("HIGHLIGHT").attribute("colortype") != null) {
                DATracker.getInstance().trackEvent("高光颜色");
            }
            if(rootElement.element("DARKNESS") != null && rootElement.element("DARKNESS").attribute("ratio") != null) {
                DATracker.getInstance().trackEvent("暗部细节");
            }
            if(rootElement.element("DARKNESS") != null && rootElement.element("DARKNESS").attribute("colortype") != null) {
                DATracker.getInstance().trackEvent("暗部颜色");
            }
            if(rootElement.element("FADE") != null) {
                DATracker.getInstance().trackEvent("褪色");
            }
        }

        // 对现有贴纸进行统计
        for (StickerView sticker : stickerOverlay.getmStickerList()) {
            // Each sticker on the overlay is reported by its name joined directly to its id.
            DATracker.getInstance().trackEvent(sticker.getName() + sticker.getStickerId());
        }
    }

    // 最终图像渲染输出
    private void renderAndSave() {
        // 对图像应用最终xml文件
        renderView.loadPreset(currentDocument, true);
        new SaveImageTask(saveQuality).execute();
        trackSaveEvents();
    }

    /**
     * 显示图像读取错误界面
     */
    private void showLoadError() {
        // The dialog cannot be cancelled, so confirming it is the only way out, and that closes
        // the screen.
        final LoadErrorDialog dialog = new LoadErrorDialog(this);
        dialog.show();
        dialog.setCancelable(false);
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * 根据Document恢复滤镜面板的选中状态
     */
    private void applyFilterState(Document document) {
        // PRESET's position is the adapter position written by the filter item click. Example:
        // position 1 selects filterItems.get(0) and hides the slider, as a tap on that entry
        // would.
        if(document == null) {
            return;
        }
        Element rootElement = document.getRootElement();
        int position = Integer.parseInt(rootElement.element("PRESET").attribute("position").getValue());
        filterAdapter.setSelectedPosition(position);
        filterAdapter.notifyDataSetChanged();
        currentFilter = filterItems.get(position - 1);
        if (1 == position) {
            filterOperateView.setSeekbarVisibility(View.INVISIBLE);
        } else {
            filterOperateView.setSeekbarValue(currentFilter.getIntensity());
            filterOperateView.setSeekbarVisibility(View.VISIBLE);
        }
        FilterTable table = currentFilter.getTable();
        currentFilterType = table.algorithm == null ? table.url : table.algorithm;
    }

    /**
     * 设置提示文字内容
     */
    private void showDetailText(String tag, int value) {
        // Positive values get an explicit plus sign, while zero and negative values are separated
        // by a space: 15 shows "label+15", -20 shows "label -20" and 0 shows "label 0".
        if (value > 0) {
            detailText.setText(tag + "+" + value);
        } else {
            detailText.setText(tag + " " + value);
        }
        ViewAnimator.fadeIn(ImageRenderActivity.this, detailText, 0);
    }

    /**
     * 添加StickerView
     * @param context
     * @param container
     * @param stickerInfo
     */
    private void addSticker(Context context, StickerContainer container, StickerInfo stickerInfo) {
        // The sticker image comes from the app assets; if it cannot be loaded, nothing is added.
        Bitmap bitmap = BitmapUtils.loadAssetBitmap(context, stickerInfo.getIconPath());
        if (bitmap == null) {
            return;
        }

        // The drawable padding is a tenth of the screen width on each axis, e.g. 108 pixels on a
        // 1080-pixel-wide screen; flipped drawables reuse the same values.
        final float w = DensityUtils.getScreenWidth(context) * 0.1F;
        final float h = DensityUtils.getScreenWidth(context) * 0.1F;
        final StickerBitmapDrawable sticker = new StickerBitmapDrawable(context.getResources(), bitmap);
        sticker.setAntiAlias(true);
        sticker.setPadding(w, h);

        final StickerView stickerView = new StickerView(context, container, sticker);
        stickerView.setName(stickerInfo.getTitle());
        stickerView.setStickerId(stickerInfo.getId());
        stickerView.setIconPath(stickerInfo.getIconPath());
        stickerView.setDescription(stickerInfo.getDescription());
        stickerView.setPremium(stickerInfo.isPremium());
        stickerView.setStrokeWidth(10);
        stickerView.setListener(new StickerView.StickerViewListener() {
            @Override
            public void onDelete() {
                // Deleting removes whichever sticker is currently selected on the overlay, then
                // redraws it.
                StickerViewOverlay overlay = (StickerViewOverlay) container;
                overlay.removeSelectedSticker();
                container.invalidate();
            }

            @Override
            public void onFlip() {
                // Flip acts on the selected sticker. Asset stickers switch between their normal
                // and flipped asset images, with the flag tracking which is shown. Other stickers
                // are mirrored in place with a horizontal scale of -1.
                StickerViewOverlay overlay = (StickerViewOverlay) container;
                StickerView current = overlay.getmCurStickerView();
                if (current == null) return;

                Bitmap newBitmap = null;
                if (current.isAssetSticker()) {
                    if (!current.isFlipped()) {
                        newBitmap = BitmapUtils.loadAssetBitmap(context, current.getFlippedAssetPath());
                        current.setFlipped(true);
                    } else {
                        newBitmap = BitmapUtils.loadAssetBitmap(context, current.getAssetPath());
                        current.setFlipped(false);
                    }
                } else {
                    StickerBitmapDrawable currentDrawable = (StickerBitmapDrawable) current.getDrawable();
                    Bitmap oldBitmap = currentDrawable.getBitmap();

                    // 水平翻转
                    Matrix mirrorMatrix = new Matrix();
                    mirrorMatrix.postScale(-1f, 1f);
                    newBitmap = Bitmap.createBitmap(oldBitmap, 0, 0, oldBitmap.getWidth(), oldBitmap.getHeight(),
                            mirrorMatrix, false);
                }

                // If the other asset image cannot be loaded, the sticker is left as it is.
                if (newBitmap == null) return;

                StickerBitmapDrawable mirroredSticker = new StickerBitmapDrawable(context.getResources(), newBitmap);
                mirroredSticker.setAntiAlias(true);
                mirroredSticker.setPadding(w, h);
                current.setDrawable(mirroredSticker);
            }
        });

        // Stickers are sized so their longer side fits within a third of the screen width.
        // Example: on a 1080-wide screen the limit is 360, and a 720×480 bitmap scales by
        // min(360/720, 360/480) = 0.5 to 360×240. In a 1080×1440 container it is centred at (360,
        // 600).
        final int cw = container.getWidth();
        final int ch = container.getHeight();
        int iw = (int) sticker.getBitmapWidth();
        int ih = (int) sticker.getBitmapHeight();
        final int maxSide = Math.max(iw, ih);
        final int maxSpanW = (int) (DensityUtils.getScreenWidth(context) / 3f);
        final int maxSpanH = (int) (DensityUtils.getScreenWidth(context) / 3f);
        final int maxSpan = Math.min(maxSpanW, maxSpanH);

        RectF rectF = null;
        if (maxSide > maxSpan) {
            // 按比例缩小到最大尺寸以内
            final float scale = Math.min(maxSpanW / (float) iw, maxSpanH / (float) ih);
            iw = (int) (scale * iw);
            ih = (int) (scale * ih);
            rectF = new RectF(cw / 2 - iw / 2, ch / 2 - ih / 2, cw / 2 + iw / 2,
                    ch / 2 + ih / 2);
            // The rectangle was built from integer halves, so an odd size comes out one pixel
            // short; the inset uses the half difference to bring it back to exactly iw by ih.
            rectF.inset((rectF.width() - iw) / 2.0f, (rectF.height() - ih) / 2.0f);
        }

        final int dx;
        final int dy;
        if (rectF != null) {
            dx = (int) rectF.left;
            dy = (int) rectF.top;
        } else {
            // A sticker already within the limit keeps its size and is centred in the container.
            dx = (cw - iw) / 2;
            dy = (ch - ih) / 2;
        }

        final StickerViewOverlay overlay = (StickerViewOverlay) container;
        final Matrix matrix = container.getImageViewMatrix();
        final Matrix matrixInverse = new Matrix(matrix);
        // The screen-space corners are mapped through the inverse of the overlay's image matrix,
        // so the initial rectangle is given in image coordinates together with the matrix.
        matrixInverse.invert(matrixInverse);
        final float[] mappedPoints = new float[]{dx, dy, dx + iw, dy + ih};
        MatrixUtils.mapPoints(matrixInverse, mappedPoints);
        stickerView.setInitialTransform(matrix, new RectF(mappedPoints[0], mappedPoints[1], mappedPoints[2],
                mappedPoints[3]));
        // A newly added sticker becomes the selected one, so it can be moved at once.
        overlay.addStickerView(stickerView);
        overlay.setSelectedStickerView(stickerView);
    }

    /**
     * 获取处理后的图片(for 保存)
     */
    private Bitmap getRenderedBitmap(int maxSide) {
        // 获取指定大小的原图
        Bitmap saveBitmap = BitmapUtils.decodeThumbnail(imagePath, maxSide);
        if (saveBitmap == null) {
            return null;
        }
        // 旋转图片
        if (rotateMatrix != null) {
            // Rotation runs before cropping, so the fractional crop rectangle is applied to the
            // rotated bitmap's dimensions.
            saveBitmap = Bitmap.createBitmap(saveBitmap, 0, 0,
                    saveBitmap.getWidth(), saveBitmap.getHeight(), rotateMatrix, true);
            if (saveBitmap == null) {
                return null;
            }
        }
        // 裁剪图片
        if (cropRect != null && (cropRect.width() < 0.98f || cropRect.height() < 0.98f)) {
            final int baseWidth = saveBitmap.getWidth();
            final int baseHeight = saveBitmap.getHeight();
            saveBitmap = Bitmap.createBitmap(saveBitmap, (int) (cropRect.left * baseWidth),
                    (int) (cropRect.top * baseHeight),
                    (int) (cropRect.width() * baseWidth), (int) (cropRect.height() * baseHeight));
            if (saveBitmap == null) {
                return null;
            }
        }
        // 应用滤镜
        if (hasAdjustments(currentDocument)) {
            // The GPU filter pass runs only when the document has a non-origin filter or an
            // adjustment element.
            saveBitmap = renderView.filterBitmap(saveBitmap);
        }
        // 应用贴纸
        if(stickerOverlay.getmStickerList().size() > 0) {
            // The image is centred in the overlay at its displayed size. Example: overlay
            // 1080×1440 with image 1080×810 gives the rectangle (0, 315, 1080, 1125). The captured
            // sticker layer is drawn into that area of the saved bitmap.
            int imageW = imageView.getResizedWidth();
            int imageH = imageView.getResizedHeight();
            int baseW = stickerOverlay.getWidth();
            int baseH = stickerOverlay.getHeight();
            Rect rect = new Rect((baseW - imageW) / 2, (baseH - imageH) / 2,
                    (baseW + imageW) / 2, (baseH + imageH) / 2);
            // 将贴纸层转为Bitmap后叠加到图片上
            Bitmap overlayBitmap = BitmapUtils.captureView(stickerOverlay);
            saveBitmap = BitmapUtils.overlayBitmap(saveBitmap, overlayBitmap, rect);
        }
        // 根据Exif信息旋转
        int orientation = ExifUtils.getExifOrientation(imagePath);
        // A non-zero EXIF orientation is undone by rotating the result by its negative.
        return orientation != 0 ? BitmapUtils.rotateBitmap(saveBitmap, -orientation) : saveBitmap;
    }

    /**
     * 根据Document长度和滤镜位置判断是否对图片进行过滤镜操作或调整操作
     */
    private boolean hasAdjustments(Document document) {
        if (document == null || !document.hasContent()) {
            return false;
        }
        // 包含调整段落或选择了非原图滤镜
        Element rootElement = document.getRootElement();
        // A fresh document has exactly two children, INFO and PRESET, so a count above 2 means an
        // adjustment element was added. A position above 1 means a filter other than the first
        // entry was chosen. A document with only the origin preset therefore returns false.
        return rootElement.nodeCount() > 2 ||
                Integer.parseInt(rootElement.element("PRESET").attribute("position").getValue()) > 1;
    }

    /**
     * 保存Bitmap
     */
    private String saveBitmap(String dir, String name, Bitmap bitmap) {
        // The directory is created if needed, and the bitmap is written as quality-100 JPEG. The
        // caller gets the absolute path, or null if anything fails.
        if (bitmap == null) return null;
        File dirFile = new File(dir);
        if (!dirFile.exists() && !dirFile.mkdirs()) {
            return null;
        }
        File saveFile = new File(dirFile, name);
        BufferedOutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(saveFile));
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                // The bitmap is recycled right after a successful compress, so the caller must not
                // use it again.
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                System.gc();
                // 复制原图EXIF信息
                if (imagePath != null) {
                    // EXIF metadata is copied from the source file, and the new file is broadcast
                    // to the media scanner so it shows in the gallery.
                    ExifUtils.copyExifMetadata(new File(imagePath), saveFile);
                }
                // 通知系统图库
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(saveFile));
                sendBroadcast(intent);
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return saveFile.getAbsolutePath();
    }

    /**
     * 根据图片的uri创建并初始化Document对象
     */
    private Document createParamDocument(Uri oriImgUri) {
        // This defines the document layout used throughout the screen: INFO keeps the source uri,
        // and PRESET starts as "origin" at ratio 100, position 1.
        Document document = DocumentHelper.createDocument();
        document.setXMLEncoding("utf-8");
        document.addElement("param");
        Element rootElement = document.getRootElement();
        rootElement.addElement("INFO");
        rootElement.element("INFO").addAttribute("oriImgUri", String.valueOf(oriImgUri));
        rootElement.element("INFO").addAttribute("archiveImageUri", "");
        rootElement.addElement("PRESET");
        rootElement.element("PRESET").addAttribute("type", "origin");
        rootElement.element("PRESET").addAttribute("ratio", "100");
        rootElement.element("PRESET").addAttribute("position", "1");
        return document;
    }

    /**
     * 将当前xml保存到指定目录下
     */
    public void writeXmlFile(String dir, String name){
        // currentDocument is serialised with asXML and written as bytes in the default charset.
        // Failures are only printed, so the image save still counts as successful.
        File file = new File(dir, name);
        FileOutputStream fos = null;
        try{
            fos = new FileOutputStream(file);
            String xmlLine = currentDocument.asXML();
            fos.write(xmlLine.getBytes());
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if(fos != null) {
                try {
                    fos.close();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 设置保存工具栏按钮可用状态
     */
    private void setToolbarEnabled(boolean enabled) {
        // Each child is switched along with the container, so the save button's icon and label
        // show the same enabled state.
        for (int i = 0; i < saveToolbarView.getChildCount(); i++) {
            saveToolbarView.getChildAt(i).setEnabled(enabled);
        }
        saveToolbarView.setEnabled(enabled);
    }

    /**
     * The image is rendered, saved and its XML written off the UI thread; the resulting path is
     * then published for sharing.
     */
    private class SaveImageTask extends AsyncTask<Void, Void, String> {

        private int quality;

        public SaveImageTask(int quality) {
            this.quality = quality;
        }

        @Override
        protected String doInBackground(Void... params) {
            // This local shadows the activity's source path field and holds the saved file path,
            // which stays null on any failure.
            String imagePath = null;
            try {
                // 获取当前渲染出的图片
                Bitmap bitmap = getRenderedBitmap(quality);
                // The single Date is formatted twice so that the JPEG and its edit file share the
                // name pattern LOFTCam<timestamp>, with .jpg and .edit extensions.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
                Date date = new Date();
                String imageStr = "LOFTCam" + format.format(date) + ".jpg";
                String xmlStr = "LOFTCam" + format.format(date) + ".edit";
                imagePath = saveBitmap(StoragePaths.loftcamDir, imageStr, bitmap);
                writeXmlFile(StoragePaths.loftcamDir, xmlStr);
            } catch (Exception | OutOfMemoryError e) {
                e.printStackTrace();
            }
            return imagePath;
        }

        @Override
        protected void onPostExecute(String imagePath) {
            super.onPostExecute(imagePath);
            // A null path shows the failure state and clears savedImagePath, so sharing never uses
            // a file from an earlier save.
            if (imagePath == null) {
                saveOperateView.showFailed();
                savedImagePath = null;
            } else {
                // 保存图片文件路径，分享时使用
                saveOperateView.showSuccessful();
                savedImagePath = imagePath;
            }
        }
    }

    /**
     * 异步生成滤镜预览图
     */
    private class FilterThumbnailTask extends AsyncTask<Void, Void, ArrayList<Bitmap>> {

        private int count;
        private FilterAdapter adapter;

        public FilterThumbnailTask(int count, FilterAdapter adapter) {
            this.count = count;
            this.adapter = adapter;
        }

        @Override
        protected ArrayList<Bitmap> doInBackground(Void... params) {
            // One bitmap is produced per filter table in table order. When filtering returns null,
            // the plain thumbnail takes its place, so the list still lines up with the adapter's
            // items.
            ArrayList<Bitmap> filteredImages = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                FilterTable table = filterTables.get(i);
                String key = table.algorithm == null ? table.url : table.algorithm;
                Bitmap filteredImage = imageView.filterBitmap(thumbnail, key);
                if (filteredImage == null) {
                    filteredImages.add(thumbnail);
                } else {
                    filteredImages.add(filteredImage);
                }
            }
            return filteredImages;
        }

        @Override
        protected void onPostExecute(ArrayList<Bitmap> filteredImages) {
            // The adapter stops using its single preview bitmap and shows the per-filter bitmaps
            // instead.
            adapter.setShowPreview(false);
            adapter.setBitmaps(filteredImages);
            adapter.notifyDataSetChanged();
        }
    }
}
