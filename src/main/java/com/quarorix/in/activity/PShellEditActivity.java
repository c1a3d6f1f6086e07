/*
 * Shows the first selected image in a crop editor over a phone-case template, then composes it and
 * opens the upload screen. onCreate reads the items, attribute group id and phone image URL from
 * saved state or the intent, and setupLayout builds the views, listeners, progress dialog and
 * CropEditView. Upload either reuses the last composed preview when the crop matrix is unchanged,
 * or runs submitCrop, which caches clones of the result in previewItems. A pay broadcast finishes
 * the screen.
 */
package com.quarorix.in.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.dialog.ConfirmPopup;
import app.dialog.ProgressDialog2;
import app.http.ImageDownloader;

import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.util.ActivityUtils;
import com.quarorix.in.util.DeviceUtils;
import com.quarorix.in.view.y.CropEditView;
import com.quarorix.in.view.y.ProductHelper;

import java.util.ArrayList;
import java.util.Arrays;

public class PShellEditActivity extends BaseTrackedActivity {
	private ViewGroup contentRoot;
	private CropEditView cropView;
	private RelativeLayout noticeLayout;
	private TextView closeNoticeView;
	private TextView nextText;
	private ArrayList<QuarorixGalleryItem> selectedItems;
	/**
	 * Clones of the last composed result; isCachedCrop reads item 1 to decide whether composing
	 * again can be skipped.
	 */
	private ArrayList<QuarorixGalleryItem> previewItems = new ArrayList<QuarorixGalleryItem>();
	private QuarorixGalleryItem currentItem;
	ImageDownloader imageLoader;
	private View backIcon;
	private TextView titleView;
	private String phoneUrl;
	private long attrGroupId;
	private ProgressDialog2 progressDialog;
	
	@Override
	public void onBackPressed() {
		// While isCropValid is true, back presses are ignored entirely.
		if (cropView.isCropValid()) {
			return;
		}
		// Once a crop is done, leaving needs confirmation; on OK the unedited selectedItems go
		// back as RESULT_OK, and cancel has no action.
		if (cropView.isCropDone()) {
			final ConfirmPopup popup = new ConfirmPopup(this, null, "返回后,编辑过的图片将会清空\n确认返回吗?", "确定", "取消");
			popup.showWithOkAndCancel(new View.OnClickListener() {// 确定
						@Override
						public void onClick(View v) {
							popup.dismiss();

							Intent intent = new Intent();
							intent.putExtra("selGalleryItems", selectedItems);
							setResult(RESULT_OK, intent);

							// Calls the superclass directly, skipping this override's checks, so
							// the popup is not shown again.
							PShellEditActivity.super.onBackPressed();
						}

					}, null);
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtils.trackEvent("inpin_imgreview_uv_case", null, getIntent().getStringExtra("label"), false);
		setContentView(LayoutRes.lofterin_pshell_layout);
		// The crop view is added to this layout root, the first child of the content frame.
		contentRoot = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
		if (savedInstanceState != null) {
			selectedItems = (ArrayList<QuarorixGalleryItem>) savedInstanceState.getSerializable("selGalleryItems");
			attrGroupId = savedInstanceState.getLong("attrGroupIds");
			phoneUrl = savedInstanceState.getString("phoneUrl");
		} else {
			selectedItems = (ArrayList<QuarorixGalleryItem>) getIntent().getSerializableExtra("selGalleryItems");
			// A missing extra gives 0.
			attrGroupId = getIntent().getLongExtra("attrGroupIds", 0);
			phoneUrl = getIntent().getStringExtra("phoneUrl");
		}
		imageLoader = ImageDownloader.getInstance(this);
		// Only the first selected item is edited; an empty list throws here.
		currentItem = selectedItems.get(0);
		// The id is narrowed to int; it also forms the "#" suffix isCachedCrop matches against
		// preview ids.
		currentItem.setExtraNum((int) attrGroupId);
		setupLayout();
		IntentFilter filter = new IntentFilter("com.quarorix.in.pay");
		registerReceiver(payReceiver, filter);
	}

	private BroadcastReceiver payReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
			overridePendingTransition(0, 0);
		}
	};
	
	@Override
	protected void onDestroy() {
		// The dialog is dismissed before the activity is torn down so its window is not leaked.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
		if (payReceiver != null) {
			unregisterReceiver(payReceiver);
			payReceiver = null;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("selGalleryItems", selectedItems);
		outState.putLong("attrGroupIds", attrGroupId);
		outState.putString("phoneUrl", phoneUrl);
	}

	private void bindListeners() {
		backIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		closeNoticeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noticeLayout.setVisibility(View.INVISIBLE);
			}
		});
		nextText.setOnClickListener(new View.OnClickListener() {
			private boolean isCachedCrop(float[] displayMatrix) {
				// A cache hit needs a second preview item whose id is the current id plus "#" plus
				// extraNum (imgId "abc", extraNum 12 gives "abc#12") and a crop matrix equal to
				// the current one.
				if (previewItems.size() > 1) {
					QuarorixGalleryItem previewItem = previewItems.get(1);
					if (previewItem.getImgId().equals(currentItem.getImgId()+"#"+currentItem.getExtraNum())
							&& Arrays.equals(displayMatrix, previewItem.getLastCropMatrix())) {
						return true;
					}
				}
				return false;
			}

			@Override
			public void onClick(View v) {
				ActivityUtils.trackEvent("inpin_imgreview_uploadclick_case", null, getIntent().getStringExtra("label"));

				// Matrix.getValues writes all nine entries of the 3x3 matrix in row order,
				// matching what getLastCropMatrix is compared against.
				float[] displayMatrix = new float[9];
				cropView.getDisplayMatrix().getValues(displayMatrix);
				if (isCachedCrop(displayMatrix)) {
					openUploadActivity(previewItems);
					return;
				}
				submitCrop();
			}

		});

	}

	private void setupLayout() {
		findViews();
		bindListeners();
		titleView.setText("预览和编辑");
		nextText.setText("上传");
		nextText.setVisibility(View.VISIBLE);

		progressDialog = new ProgressDialog2(this, null);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back in the dialog goes to the activity's onBackPressed; returning false still
				// lets the dialog handle the key itself.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					onBackPressed();
				}
				return false;
			}
		});

		// The dialog stays up until the crop view's onLayoutChanged cancels it.
		progressDialog.show();

		addCropView();
	}

	private void addCropView() {
		int[] backOrNoneSettingsPadding = new int[] { 44, 44, 44, 44 };
		float marginTop = 0.074f, marginBottom = 0.84f, imageIdealHeight = 1f;
		int workareaWidth = 776, workareaHeight = 1449;
		cropView = new CropEditView(this, ProductHelper.ProductType.Pshell, currentItem,
				imageLoader.getBitmap(phoneUrl, 0, 0), workareaWidth, workareaHeight, backOrNoneSettingsPadding,
				marginTop, marginBottom, imageIdealHeight) {

			@Override
			protected void onBitmapLoaded(Bitmap bitmap) {
				// A missing or recycled bitmap ends the screen with a toast; a bitmap with alpha
				// shows the notice, which the close view hides again.
				if (bitmap == null || bitmap.isRecycled()) {
					ActivityUtils.showToastWithIcon(getContext(),
							"图片加载失败, 请重新选图", false);
					finish();
				} else if (bitmap.hasAlpha()) {
					noticeLayout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			protected void onLayoutChanged() {
				progressDialog.cancel();
			}

		};

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// The 70dp top margin keeps the crop view below the top of the layout.
		lp.setMargins(0, DeviceUtils.dpToPx(70.0F), 0, 0);
		contentRoot.addView(cropView, lp);
	}
	
	private void submitCrop() {
		progressDialog.show();
		cropView.startProcess(new ProductHelper.ProcessCallback() {

			@Override
			public void onResult(ArrayList<QuarorixGalleryItem> galleryItems) {
				// The cache is rebuilt from clones on every result, while the original list is the
				// one passed to the upload screen.
				previewItems.clear();
				for (int i = 0; i < galleryItems.size(); i++) {
					previewItems.add((QuarorixGalleryItem) galleryItems.get(i).clone());
				}

				openUploadActivity(galleryItems);
				progressDialog.cancel();
			}

			@Override
			public void onCancelled() {
				progressDialog.cancel();
			}

			@Override
			public void onError() {
				ActivityUtils.showToast(PShellEditActivity.this, "合成失败, 请重新尝试");
				progressDialog.cancel();
			}
		});
	}
	
	private void findViews() {
		noticeLayout = (RelativeLayout) findViewById(ViewIds.rl_png_notice);
		closeNoticeView = (TextView) findViewById(ViewIds.tv_close_notice);
		nextText = (TextView) findViewById(ViewIds.next_txt);
		titleView = (TextView) findViewById(ViewIds.nav_bar_title);
		backIcon = findViewById(ViewIds.back_icon);
	}
	
	private void openUploadActivity(ArrayList<QuarorixGalleryItem> previewItems) {
		Intent intent = new Intent(this, UploadLomoActivity.class);
		// All of this screen's extras are copied first, then selGalleryItems and attrGroupIds are
		// overwritten with the composed items and the group id.
		intent.putExtras(getIntent());
		intent.putExtra("selGalleryItems", previewItems);
		intent.putExtra("attrGroupIds", attrGroupId);

		startActivity(intent);
	}

}
