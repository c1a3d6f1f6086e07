/*
 * Displays upload progress for the chosen images and lets the user retry, finish or leave. All
 * upload state lives in the UploadPhotoController fetched from the application on each call, so it
 * outlives this activity. The activity only renders what the controller pushes through the
 * UploadPhotoView methods. onCreate hands the launching intent to the controller and restores
 * saved items into its gallery model before it builds the adapter from that model's groups.
 */
package com.quarorix.in.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.dialog.ConfirmPopup;
import app.album.ui.UploadPhotoController;

import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.entity.UploadGalleryGroup;
import com.quarorix.in.util.ActivityUtils;
import com.quarorix.in.util.CacheFileUtils;
import com.quarorix.in.util.ProductTypeUtils;
import com.quarorix.in.view.BaseImageAdapter;
import com.quarorix.in.view.UploadPhotoAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the upload progress of the selected images through the shared UploadPhotoController. The
 * view is bound in onResume and unbound in onPause. It closes itself when a "com.quarorix.in.pay"
 * broadcast arrives.
 */
public class UploadLomoActivity extends BaseTrackedActivity implements UploadPhotoController.UploadPhotoView {
	private RecyclerView recyclerView4;
	private SwipeRefreshLayout refreshLayout;
	private UploadPhotoAdapter adapter;
	private Button retryButton;
	private Button progressButton;
	private int productType;
	/**
	 * Set to true in onResume and returned by isAttached.
	 */
	private boolean resumed;
	private BroadcastReceiver payReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      UploadLomoActivity.this.finish();
      UploadLomoActivity.this.overridePendingTransition(0, 0);
      CacheFileUtils.clearCacheInBackground(context);
    }
  };

	/**
	 * Looked up on each call rather than cached, so every caller reaches the controller held by
	 * the application helper.
	 */
	private UploadPhotoController getUploadController() {
		return QuarorixInApplication.getInstance().getHelper().getCoverController();
	}

  @Override
  public void initView() {
    adapter.refreshProgress();
  }

  @Override
  public void reloadGallery() {
    this.adapter.notifyDataSetChanged();
  }

  @Override
  public void openGallery() {
    // Routes through onBackPressed, so leaving for the gallery also asks for confirmation while
    // uploads are unfinished.
    this.onBackPressed();
  }

  @Override
  public boolean hasPendingUploads() {
    // True only in the state that showProgress sets for type 2, where the retry button is visible
    // and labelled "完成".
    return retryButton.getVisibility() == View.VISIBLE
        && retryButton.getText().equals("完成");
  }

  @Override
  public void onBackPressed() {
    // Unfinished uploads need confirmation; confirming pauses the controller before leaving, and
    // cancel passes null, so the screen stays.
    if (!getUploadController().getGalleryModel().isAllUploaded()) {
      // 弹出对话框提示图片正在上传，是否要断开连接
      final ConfirmPopup popup = new ConfirmPopup(this, null, "返回后当前上传将会中断，\n确认返回吗？", "确认", "取消");
      popup.showWithOkAndCancel(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ActivityUtils.trackEvent("inpin_imgupload_returnconfirmclick", null, ProductTypeUtils.getCurrentLabel(productType));
          popup.dismiss();
          getUploadController().setPaused(true);
          // Calls the superclass so that the confirmation is not shown again.
          UploadLomoActivity.super.onBackPressed();
        }
      }, null);
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    productType = getIntent().getIntExtra("productType", 0);
    ActivityUtils.trackEvent("inpin_imgupload_uv", null, ProductTypeUtils.getCurrentLabel(productType), false);
    getIntent().getLongExtra("productId", 0);
    // Runs before the gallery model is read below, so whatever the controller takes from the
    // intent is in place when the adapter is built.
    getUploadController().readIntent(getIntent());

    setContentView(LayoutRes.lofterin_upload_photo_layout);
    refreshLayout = (SwipeRefreshLayout) findViewById(ViewIds.refresh_layout);
    recyclerView4 = (RecyclerView) findViewById(ViewIds.list);
    retryButton = (Button) findViewById(ViewIds.retry_all_btn);
    progressButton = (Button) findViewById(ViewIds.sum_progress_btn);
    findViewById(ViewIds.in_nav_bar).setVisibility(View.VISIBLE);
    ((TextView) findViewById(ViewIds.nav_bar_title)).setText("上传图片");
    // The back icon uses the controller's retry click listener rather than onBackPressed.
    findViewById(ViewIds.back_icon).setOnClickListener(getUploadController().getRetryClickListener());

    // On recreation the saved items go to restoreItems before getGroups is read, so the adapter is
    // built from the restored model.
    if (savedInstanceState != null) {
      ArrayList<QuarorixGalleryItem> selGalleryItems =
          (ArrayList<QuarorixGalleryItem>) savedInstanceState
              .getSerializable("selGalleryItems");
      getUploadController().getGalleryModel().restoreItems(selGalleryItems);
    }
    List<UploadGalleryGroup> data = getUploadController().getGalleryModel().getGroups();
    adapter = new UploadPhotoAdapter(this, data);
    adapter.setListener(getUploadController());
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView4.setLayoutManager(layoutManager);
    recyclerView4.setAdapter(adapter);

    // Pull-to-refresh is turned off; progress changes only through the controller.
    refreshLayout.setEnabled(false);

    recyclerView4.setOnScrollListener(getUploadController().getScrollListener());
    adapter.notifyDataSetChanged();
    IntentFilter filter = new IntentFilter(
        "com.quarorix.in.pay");
    registerReceiver(payReceiver, filter);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (this.payReceiver != null) {
      unregisterReceiver(this.payReceiver);
      this.payReceiver = null;
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Paired with addView in onResume, so the controller never updates a paused view.
    getUploadController().removeView(this);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Registers this view so the controller can push progress to it; onPause removes it again.
    getUploadController().addView(this);
    resumed = true;
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saved under the key that onCreate reads back to restore the model.
    outState.putSerializable("selGalleryItems", (ArrayList<QuarorixGalleryItem>) getUploadController().getGalleryModel().getItems());

  }

  
  @Override
  public boolean isAttached() {
    return resumed;
  }

  @Override
  public Activity getActivity() {
    return this;
  }

  @Override
  public BaseImageAdapter.ImageViewHolder findGalleryItem(String filePath) {
    return adapter.getItemViewById(filePath);
  }

  @Override
  public void setPresenter(UploadPhotoController.UploadExtra extra) {
  }

  @Override
  public void showItem(final BaseImageAdapter.ImageViewHolder holder, int uploadProgress, final int netProgress) {
    adapter.updateProgressView(holder, uploadProgress, netProgress);
  }

  @Override
  public void showProgress(int type, int progress, int total) {
    // 1: 上传中, 3: 上传失败, 2: 上传完成
    if (type == 1) {
      progressButton.setVisibility(View.VISIBLE);
      retryButton.setVisibility(View.GONE);
      progressButton.setText("" + progress + "/" + total + " 已上传");
    } else if (type == 3) {
      progressButton.setVisibility(View.GONE);
      retryButton.setVisibility(View.VISIBLE);
      retryButton.setText("重新上传");
      // Each state sets the controller's matching listener, so the same button reuploads in the
      // failed state and submits in the done state.
      retryButton.setOnClickListener(getUploadController().getReuploadClickListener());
    } else if (type == 2) {
      progressButton.setVisibility(View.GONE);
      retryButton.setVisibility(View.VISIBLE);
      retryButton.setText("完成");
      retryButton.setOnClickListener(getUploadController().getSubmitClickListener());
    }
  }
}
