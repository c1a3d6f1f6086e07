/*
 * Lets the user crop one item of a photo-book gallery list and returns the cropped item to the
 * caller. The list and index come from the launching intent or the saved state. A pre-draw pass
 * sizes the square crop area and then starts LoadTask, which decodes and rotates the image off the
 * main thread and hands it to the PhBookEditView. Replace opens the picker and swaps in the chosen
 * item, which reloads through LoadTask. Complete runs CropTask, which writes a JPEG and its MD5
 * and then finishes with the updated item as the result.
 */
package com.quarorix.in.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.dialog.ProgressDialog2;

import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.picker.PickerActivity;
import com.quarorix.in.util.ActivityUtils;
import com.quarorix.in.util.BitmapFileUtils;
import com.quarorix.in.util.CacheFileUtils;
import com.quarorix.in.util.DeviceUtils;
import com.quarorix.in.util.Md5Utils;
import com.quarorix.in.util.TaskExecutor;
import com.quarorix.in.view.PhBookEditView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class PhbookCropActivity extends BaseTrackedActivity {

	private View wholeLayout, middleLayout, replaceButton, completeButton;
	private PhBookEditView editView;
	private ProgressDialog2 loadingDialog;
	/**
	 * Position of currentItem inside mGalleryList; it must be a valid index, since onCreate reads
	 * the item with get().
	 */
	private int curIndex;
	private View noticeView,cancelButton;
	private ArrayList<QuarorixGalleryItem> mGalleryList;
	private QuarorixGalleryItem currentItem;
	/**
	 * Written by CropTask on its worker thread and read back in onCropDone on the main thread,
	 * together with cropMd5.
	 */
	private String cropFilePath;
	private String cropMd5;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked, so any RESULT_OK result with data is treated as a replacement
		// for the current item.
		if(resultCode==RESULT_OK && data != null){
			// Clears the crop transform kept in the editor, so the replacement image does not open
			// with the previous item's position.
			editView.setLastCropMatrix(null);
			// Deletes the replaced item's cached crop and lomo files before the reference to it is
			// dropped.
			CacheFileUtils.deleteRecursively(currentItem.getCropFilePath());
			CacheFileUtils.deleteRecursively(currentItem.getLomoPath());
			currentItem=(QuarorixGalleryItem) data.getSerializableExtra("changeGalleryItem");
			mGalleryList.remove(curIndex);
			// Inserting at the same index keeps the list order, and the saved state then holds the
			// new item.
			mGalleryList.add(curIndex, currentItem);
			TaskExecutor.executeTask(new LoadTask(), currentItem);
		}
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
				System.gc();
		
		if (savedInstanceState == null) {
			mGalleryList = (ArrayList<QuarorixGalleryItem>) getIntent().getSerializableExtra("galleryList");
			curIndex = getIntent().getIntExtra("curIndex", 0);
		} else {
			// Keys match those written in onSaveInstanceState, so the list and index come back
			// after the activity is recreated.
			mGalleryList = (ArrayList<QuarorixGalleryItem>) savedInstanceState.getSerializable("galleryList");
			curIndex = savedInstanceState.getInt("curIndex", 0);
		}
		currentItem = mGalleryList.get(curIndex);

		setupView();
		
		ActivityUtils.trackEvent("inpin_imgreview_photobookcontentedit_uv", false);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("galleryList", mGalleryList);
		outState.putInt("curIndex", curIndex);

		super.onSaveInstanceState(outState);
	}

	private void bindListeners() {

		replaceButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resets the product's pick index to 0 before the picker opens.
				QuarorixInApplication.getInstance().getCurrentProduct().setPickIndex(0);
				Intent intent = new Intent(PhbookCropActivity.this, PickerActivity.class);
				// Forwards every original extra, then adds mode 1, the whole list as banned items
				// and the current item to remove. The choice comes back through onActivityResult
				// as "changeGalleryItem".
				intent.putExtras(getIntent());
				intent.putExtra("mode", 1);
				intent.putExtra("banGalleryItems", mGalleryList);
				intent.putExtra("removeGalleryItem", currentItem);
				startActivityForResult(intent, 0);
			}
		});

		completeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				loadingDialog.show();
				// The crop bitmap is taken on the main thread; only the JPEG write runs in the
				// background.
				Bitmap cropBitmap = editView.getCropBitmap();
				TaskExecutor.executeTask(new CropTask(), cropBitmap);
			}

		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

	}

	private void bindViews() {
		wholeLayout = findViewById(ViewIds.whole_layout);
		middleLayout = findViewById(ViewIds.middle_layout);
		editView = (PhBookEditView) findViewById(ViewIds.ph_edit_view);
		replaceButton = findViewById(ViewIds.tv_phbook_replace);
		completeButton = findViewById(ViewIds.complete_crop);
		noticeView=findViewById(ViewIds.tv_notice);
		cancelButton=findViewById(ViewIds.cancel_crop);
	}

	private void adjustCropLayout() {
		int padding = DeviceUtils.dpToPx(15.0F);
		int layoutwidth = DeviceUtils.getScreenWidth() - padding * 2;
		// Height left over after subtracting 89dp and the square side. For example, a 1600px-high
		// layout with 89dp = 267px and a 990px side leaves 343px.
		int middleSpace = wholeLayout.getHeight() - DeviceUtils.dpToPx(89.0F) - layoutwidth;

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(layoutwidth, layoutwidth);
		Log.d("tag", "cropActivity Layout:" + layoutwidth);
		params.addRule(RelativeLayout.BELOW, ViewIds.title);
		// Splits the leftover space as margins above and below the square: 70/212 on top and
		// 60/212 below. With 424px that gives 140px and 120px.
		params.setMargins(padding, (int) (middleSpace * 70 / 212f), padding, (int) (middleSpace * 60 / 212f));
		middleLayout.setLayoutParams(params);

		// The first image load starts only here, once the layout has a measured height.
		TaskExecutor.executeTask(new LoadTask(), currentItem);

	}

	private void setupView() {

		setContentView(LayoutRes.lofterin_crop_phbook_layout);

		bindViews();
		bindListeners();

		wholeLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				// The listener removes itself, so it runs once; returning false skips this frame
				// so the resized layout is drawn next.
				wholeLayout.getViewTreeObserver().removeOnPreDrawListener(this);
				adjustCropLayout();
				return false;
			}
		});

		loadingDialog = new ProgressDialog2(this, "");

	}

	private class CropTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {
			Bitmap cropBitmap = (Bitmap) params[0];

			if (cropBitmap != null && !cropBitmap.isRecycled()) {
				// The crop file sits next to the item's lomo file, at the same path with ".crop"
				// added.
				cropFilePath = currentItem.getLomoPath() + ".crop";
				BitmapFileUtils.saveJpeg(cropBitmap, cropFilePath);
				// The editor's bitmap is recycled here, so it can't be drawn or reused after the
				// save.
				cropBitmap.recycle();
				 System.gc();
				File CropFile=new File(cropFilePath);
				// cropMd5 is updated only when the file exists. The task reports true only
				// when the crop file was written.
				if(CropFile.exists()){
					cropMd5=Md5Utils.fileMd5(CropFile);
				}
				Log.d("QuarorixInBaseActivity", "lomo files after crop: "
						+ Arrays.toString(CacheFileUtils.listFilesIn(CacheFileUtils.getCacheDir())));
				return CropFile.exists();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Object result) {
			onCropDone((Boolean) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected void onCropDone(Boolean result) {
			super.onPostExecute(result);

			loadingDialog.cancel();

			// On failure the dialog closes and the activity stays open, so the user can try again.
			if (result.booleanValue()) {

				Intent intent = new Intent();

				// Saves the editor matrix on the item, so a later crop of the same item opens at
				// the same position.
				currentItem.setLastCropMatrix(editView.getImageViewMatrixValues());
				currentItem.setCropFilePath(cropFilePath);
				currentItem.setMd5(cropMd5);
				intent.putExtra("galleryItem", currentItem);
				editView.resetCrop();
				setResult(RESULT_OK, intent);
				finish();

			}
		}
	}

	private class LoadTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {
			QuarorixGalleryItem galleryItem = (QuarorixGalleryItem) params[0];

			String path = galleryItem.getFilePath();
			// When the file path starts with "http", the image is read from the item's lomo path
			// instead.
			if (path.startsWith("http")) {
				path = galleryItem.getLomoPath();
			}
			Bitmap loadBitmap = BitmapFileUtils.decodeSampledByLimit(path, 1500);

			if (loadBitmap == null || loadBitmap.isRecycled()) {
				return null;
			}

			// Rotates by the item's orientation in degrees and recycles the unrotated bitmap. At
			// 90, a 1500x1000 image becomes 1000x1500.
			if (galleryItem.getOrientation() != 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(galleryItem.getOrientation());
				Bitmap rotatedBitmap = Bitmap.createBitmap(loadBitmap, 0, 0, loadBitmap.getWidth(), loadBitmap.getHeight(), matrix, true);
				loadBitmap.recycle();
				loadBitmap = rotatedBitmap;
			}

			return loadBitmap;
		}

		@Override
		protected void onPostExecute(Object result) {
			onBitmapLoaded((Bitmap) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog.show();
		
		}

		protected void onBitmapLoaded(Bitmap result) {
			super.onPostExecute(result);

			loadingDialog.cancel();

			if (result != null && !result.isRecycled()) {
				// A null stored matrix is skipped, so the editor keeps whatever it already holds,
				// such as the null set after a replacement.
				if(currentItem.getLastCropMatrix()!=null){
					editView.setLastCropMatrix(currentItem.getLastCropMatrix());
				}
				editView.setEditBitmap(result);
				editView.setBorderenable(true);
				updateNoticeVisibility();
			} else {
				ActivityUtils.showToastWithIcon(PhbookCropActivity.this, "图片加载失败", false);
			}

		}
	}
	
	/**
	 * Shows the notice when the image is smaller than 1360px on both sides.
	 */
	private void updateNoticeVisibility(){
		// Both sides must be under 1360; for example, 1200x2000 hides the notice because the
		// height is not under it.
		if(currentItem.getHeight()<1360 && currentItem.getWidth()<1360){
			noticeView.setVisibility(View.VISIBLE);
			
		}else{
			noticeView.setVisibility(View.GONE);
		}
		
	}
}
