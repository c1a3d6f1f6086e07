/*
 * Shows the first selected gallery item on a T-shirt background inside a CropEditView and hands
 * the processed result to the upload screen. onCreate reads the selection and builds the views,
 * adding the editor with the man background. The tabs then swap backgrounds through selectTab and
 * applyTab. Next either reuses the items cached from the last processing run, when the crop matrix
 * is unchanged, or calls startProcess for the selected tab. selectedTab, croppedItems and firstRun
 * are shared between the tab, next and back handlers. The back handling asks for confirmation once
 * a crop is done.
 */
package com.quarorix.in.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources.DrawableRes;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.dialog.ConfirmPopup;
import app.dialog.ProgressDialog2;
import app.http.HttpUtils;
import media.store.BlogPrefs;

import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.entity.VisitorInfo;
import com.quarorix.in.util.ActivityUtils;
import com.quarorix.in.util.DeviceUtils;
import com.quarorix.in.view.TshirtGesturePopup;
import com.quarorix.in.view.y.CropEditView;
import com.quarorix.in.view.y.ProductHelper;
import com.netease.mobidroid.DATracker;

import java.util.ArrayList;

/**
 * Previews the first selected item on a T-shirt, with tab 0 for the man background and tab 1 for
 * the woman background. It then opens UploadLomoActivity, and closes itself when the
 * "com.quarorix.in.pay" broadcast arrives.
 */
public class TshirtEditActivity extends Activity {
    private ViewGroup container;
    private View backIcon;
    private View nextButton;
    private TextView titleView;
    private Button revertButton;

    private CropEditView tshirtEditor;
    private ArrayList<QuarorixGalleryItem> selectedItems;
    private QuarorixGalleryItem currentItem;
    private View.OnClickListener tabClickListener;
    private ProgressDialog2 loadingDialog;
    /**
     * Entry 0 is the man tab and entry 1 is the woman tab; each array index is also the view's tag
     * and the tab index.
     */
    private View[] tabViews = new View[2];
    /**
     * Clones of the last processing result. Item 0 is compared with the current crop, and items 1
     * and 2 hold the crop files used as thumbnails for tab 0 and tab 1.
     */
    private ArrayList<QuarorixGalleryItem> croppedItems = new ArrayList<QuarorixGalleryItem>();

    private int selectedTab = 0; // 当前tab
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            TshirtEditActivity.this.finish();
            overridePendingTransition(0, 0);
        }
    };

    /**
     * True until the first selectTab call, which only highlights, because the editor is created
     * with the tab 0 background already.
     */
    boolean firstRun = true; // 处于第一次运行状态

    @Override
    public void onBackPressed() {
        // While isCropValid reports true, back is ignored completely. Otherwise, a finished crop
        // asks for confirmation and then returns the unedited selectedItems with RESULT_OK; the
        // cancel action is null.
        if (tshirtEditor.isCropValid()) {
            return;
        } else if (tshirtEditor.isCropDone()) {
            final ConfirmPopup popup = new ConfirmPopup(this, null, "返回后,编辑过的图片将会清空\n确认返回吗?", "确定", "取消");
            popup.showWithOkAndCancel(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    Intent data = new Intent();
                    data.putExtra("selGalleryItems", selectedItems);
                    setResult(Activity.RESULT_OK, data);
                    TshirtEditActivity.super.onBackPressed();
                }
            }, null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化统计
        DATracker.enableTracker(this, "YOUR_DATRACKER_APP_KEY", HttpUtils.platformVersion, QuarorixInApplication.getInstance().getAppId());
        ActivityUtils.trackEvent("inpin_imgreview_uv_tee", false);

        setContentView(LayoutRes.lofterin_edit_tshirt_layout);
        // The root child of the content frame. The editor's RelativeLayout rules only take effect
        // if this root is a RelativeLayout.
        container = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        if (savedInstanceState != null) {
            selectedItems = (ArrayList<QuarorixGalleryItem>) savedInstanceState.getSerializable("selGalleryItems");

        } else {
            selectedItems = (ArrayList<QuarorixGalleryItem>) getIntent().getSerializableExtra("selGalleryItems");
        }
        // The selection must hold at least one item; only the first item is edited.
        currentItem = selectedItems.get(0);
        setupView();
        IntentFilter filter = new IntentFilter("com.quarorix.in.pay");
        // Stays registered until onDestroy, so the pay broadcast can close this screen from any
        // later screen.
        registerReceiver(finishReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
            // Nulling the receiver makes any later onDestroy skip the unregister call.
            finishReceiver = null;
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("selGalleryItems", selectedItems);
    }

    private void addEditorView() {// 设置背景和裁切蒙层
        // These numbers are passed unchanged to CropEditView, together with the 1065x1140 size and
        // the three floats.
        int[] editArea = {312, 225, 312, 255};

        Bitmap background = BitmapFactory.decodeResource(getResources(), DrawableRes.lofterin_tshirt_background_man);
        tshirtEditor = new CropEditView(TshirtEditActivity.this, ProductHelper.ProductType.Tshirt, currentItem,
                background, 1065, 1140,
                editArea, 0.0F, 1.0F, 1.0F) {
            @Override
            protected void onBitmapLoaded(Bitmap bitmap) {
                // Only a null bitmap is handled here; after a successful load, the dialog is
                // closed by onLayoutChanged.
                if (bitmap == null) {
                    loadingDialog.cancel();
                    ActivityUtils.showToast(TshirtEditActivity.this, "图片获取失败, 请重新选图");
                }
            }

            @Override
            protected void onLayoutChanged() {
                loadingDialog.cancel();
            }

            @Override
            protected void onCropDone() {
                // 显示还原按钮
                revertButton.setVisibility(View.VISIBLE);
            }
        };
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The editor is placed between the top bar and the notice, with 30dp above and 70dp below.
        params1.addRule(RelativeLayout.BELOW, ViewIds.ll_top);
        params1.addRule(RelativeLayout.ABOVE, ViewIds.tv_notice);
        params1.setMargins(0, DeviceUtils.dpToPx(30.0F), 0, DeviceUtils.dpToPx(70.0F));
        container.addView(tshirtEditor, params1);
    }


    private void bindViews() {
        titleView = (TextView) findViewById(ViewIds.nav_bar_title);
        backIcon = findViewById(ViewIds.back_icon);
        nextButton = findViewById(ViewIds.next_txt);
        revertButton = (Button) findViewById(ViewIds.btn_revert);
        findViewById(ViewIds.tv_notice);
        tabViews[0] = findViewById(ViewIds.tab_btn_0);
        tabViews[1] = findViewById(ViewIds.tab_btn_1);

        // 隐藏导航栏分割线
        findViewById(ViewIds.nav_divide_line).setVisibility(View.GONE);
    }


    private void bindActions() {
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        revertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset undoes the crop and hides revert; the editor's onCropDone callback shows
                // it again after the next crop.
                tshirtEditor.reset();
                revertButton.setVisibility(View.INVISIBLE); //隐藏Revert按钮
                ActivityUtils.trackEvent("inpin_imgreview_tee_revertclick");

            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float[] matrixValues = new float[9];
                // The displayed matrix is stored on currentItem before the comparison, so
                // isSameCrop compares the current position with the item cached from the last run.
                tshirtEditor.getDisplayMatrix().getValues(matrixValues);
                currentItem.setLastCropMatrix(matrixValues);
                // 上传 这个图片
                if (croppedItems.size() != 0 && QuarorixGalleryItem.isSameCrop(currentItem, croppedItems.get(0))) {
                    QuarorixGalleryItem itemM = croppedItems.get(0);
                    itemM.setThumbFilePath(selectedTab == 0 ? croppedItems.get(1).getCropFilePath() : croppedItems.get(2).getCropFilePath());
                    openUploadLomo(croppedItems);
                } else {
                    submitEdit();
                    ActivityUtils.trackEvent("inpin_imgreview_uploadclick_tee", null, selectedTab == 0 ? "man" : "woman");
                }
            }
        });

    }

    private void bindTabClicks() {
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setTag(i);
            // A new but identical listener is made on each pass; the tag set above tells the tabs
            // apart. Tapping the tab that is already selected does nothing.
            tabClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int index = Integer.valueOf((Integer) view.getTag());
                    if (selectedTab != index) {
                        selectTab(index);
                    }
                }
            };
            tabViews[i].setOnClickListener(tabClickListener);
        }
    }

    private void submitEdit() {
        loadingDialog.show();
        // Processing uses the tab selected at the time of the call.
        tshirtEditor.startProcess(new ProductHelper.ProcessCallback() {
            @Override
            public void onCancelled() {
                loadingDialog.cancel();
            }

            @Override
            public void onError() {
                ActivityUtils.showToast(TshirtEditActivity.this, "合成失败,请重新尝试");
                loadingDialog.cancel();
            }

            @Override
            public void onResult(ArrayList<QuarorixGalleryItem> resultItems) {
                // Stores clones rather than the result list itself, so the reuse path has its own
                // copies, separate from the list passed to UploadLomoActivity.
                croppedItems.clear();
                for (int i = 0; i < resultItems.size(); i++) {
                    croppedItems.add((QuarorixGalleryItem) resultItems.get(i).clone());
                }

                openUploadLomo(resultItems);
                loadingDialog.cancel();

            }
        }, selectedTab);
    }

    /**
     * 标示这个用户是否需要光临提示
     */
    private boolean needsTip() {
        QuarorixInApplication application = QuarorixInApplication.getInstance();
        BlogPrefs prefs = new BlogPrefs(application.getApplication());
        // The key is made per user; a missing value reads as "0", which means the tip has not been
        // shown.
        String blogId = "tshirt_tip_key" + VisitorInfo.getUserId();
        String hasGuide = prefs.getString(blogId, "0");
        if ("0".equals(hasGuide)) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * 标示这个用户已经看过这个提示了
     */
    private void markTipShown() {
        QuarorixInApplication application = QuarorixInApplication.getInstance();
        BlogPrefs prefs = new BlogPrefs(application.getApplication());
        String blogId = "tshirt_tip_key" + VisitorInfo.getUserId();
        // Stores "1" under the same per-user key, so needsTip returns false from then on.
        prefs.saveString(blogId, "1");
    }

    private void setupView() {
        bindViews();
        bindActions();
        bindTabClicks();
        // The editor must exist before selectTab. On this first call, firstRun keeps selectTab
        // from calling applyTab.
        addEditorView();
        selectTab(selectedTab);
        titleView.setText("定制预览");
        nextButton.setVisibility(View.VISIBLE);
        loadingDialog = new ProgressDialog2(this, null);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back inside the loading dialog goes through the activity's back handling.
                // Returning false still lets the dialog handle the key itself.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    TshirtEditActivity.this.onBackPressed();
                }
                return false;
            }
        });
        // The tip is marked as shown before it appears. On that run, the loading dialog is not
        // opened here.
        if (needsTip()) {
            markTipShown();
            //显示光临提示
            tshirtEditor.post(new Runnable() {
                @Override
                public void run() {
                    TshirtGesturePopup tip = new TshirtGesturePopup(TshirtEditActivity.this);
                    tip.showAtLocation(TshirtEditActivity.this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);

                }
            });
        } else {
            loadingDialog.show();
        }

    }

    /**
     * 应用选定的编辑tab
     */
    private void applyTab(int index) {
        highlightTab(index);
        // Without an editor, only the tab highlight changes.
        if (tshirtEditor == null)
            return;
        if (index == 0) {
            tshirtEditor.setBgResource(DrawableRes.lofterin_tshirt_background_man);
        } else {
            tshirtEditor.setBgResource(DrawableRes.lofterin_tshirt_background_woman);
        }
        // Passes the tab index to the editor; the background was already set by the branch above.
        tshirtEditor.setTshirtParams(index);
    }

    /**
     * 高亮指定的tabbutton
     */
    private void highlightTab(int index) {
        for (int i = 0; i < tabViews.length; i++) {
            if (index == i) {
                tabViews[i].setSelected(true);
            } else {
                tabViews[i].setSelected(false);
            }
        }
    }

    /**
     * 选择指定tab
     */
    private void selectTab(int index) {
        if (firstRun) {
            firstRun = false;
            highlightTab(index);// 仅仅高亮按钮
        } else {
            applyTab(index);// 真的选择tab
        }
        // Set after the highlight or apply step; the tab analytics event below is recorded on each
        // call, including the first one.
        selectedTab = index;
        ActivityUtils.trackEvent("inpin_imgreview_uv_tee", null, index == 0 ? "man" : "woman", false);
    }


    private void openUploadLomo(ArrayList<QuarorixGalleryItem> croppedItems) {
        Intent uploadIntent = new Intent(this, UploadLomoActivity.class);
        // Copies all of this screen's extras, then replaces selGalleryItems with the processed
        // items and adds the current tab as curTab.
        uploadIntent.putExtras(getIntent());
        uploadIntent.putExtra("selGalleryItems", croppedItems);
        uploadIntent.putExtra("curTab", selectedTab);
        startActivity(uploadIntent);
    }

}
