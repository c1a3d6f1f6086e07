/*
 * Crop helper for the calendar product: it decodes the source into a 2092 by 1225 box and shows it
 * in a CropImageView2 whose edit area has that same size and a 1800 by 1054 minimum. A previous
 * crop matrix, when present, is restored. startProcess crops on the calling thread and hands the
 * result to a background task; processBitmaps then writes it next to the lomo path with a
 * ".calendarcover" suffix. buildItems records that path and the current display matrix on the item
 * and returns null instead of a list.
 */
package com.quarorix.in.view.y;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;

import app.crop.CropImageView2;
import app.crop.ImageViewTouch;

import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.util.BitmapFileUtils;
import com.quarorix.in.util.TaskExecutor;
import com.quarorix.in.util.TextureSizeChecker;

import java.util.ArrayList;

public class CalendarCropHelper extends ProductHelper {
	/**
	 * Minimum crop size, forwarded in showBitmap as the minimum lomo width and height.
	 */
	public int minWidth =1800;
	public int minHeight = 1054;

	public CalendarCropHelper(CropEditView editView,  QuarorixGalleryItem data) {
		super(editView, data, ProductType.Calendar);
	}

	@Override
	Bitmap decodeBitmap(String path) {
		// Decode box matches the edit size set in showBitmap, so the decoded image and the edit
		// area share one scale.
		return BitmapFileUtils.decodeSampledToBox(path, 2092,
				1225);
	}

	public Bitmap getCropBitmap() {
		return editView.getTouchView().getCroppedBitmap(false);
	}

	@Override
	ImageViewTouch createRenderer(Context context) {
		return new CropImageView2(context);
	}

	@Override
	void showBitmap(Bitmap bitmap) {
		editView.setMinLomoWidth(minWidth);
		editView.setMinLomoHeight(minHeight);
		editView.setLomoHeight(1225);
		editView.setLomoWidth(2092);
		if (TextureSizeChecker.getInstance().isTextureSizeSupported(
				bitmap.getWidth(), bitmap.getHeight())) {
			Log.d("HW", "close HW Accelerate");
			editView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		editView.setImage(
				new BitmapDrawable(editView.getResources(), bitmap), false,
				true);
		// Restores the saved matrix so a reopened item keeps its earlier framing.
		if (item.getLastCropMatrix() != null)
			editView.setLastCropMatrix(item.getLastCropMatrix());
		editView.setBorderEnable(false);
		editView.setLineEnable(false);
	}

	@Override
	void reset() {
		editView.addBgView();
		editView.layoutEditArea();
	}

	@Override
	void startProcess(ProcessCallback callback, Object... args) {
		task = new ProcessTask(callback);
		// The crop is taken before the task starts, so the task works only on this bitmap and not
		// on the live view.
		TaskExecutor.executeTask(task, getCropBitmap());
	}

	@Override
	void processBitmaps(Bitmap src, Bitmap overlay) {
		saveBitmap(src,
				item.getLomoPath() + ".calendarcover", false);
		// The source is recycled after saving and must not be used again.
		src.recycle();
	}

	@Override
	ArrayList<QuarorixGalleryItem> buildItems(Object... args) {
		item.setCropFilePath(item.getLomoPath() + ".calendarcover");
		// Nine values is the full Android Matrix; storing them lets showBitmap restore the framing
		// later.
		float[] matrixValue = new float[9];
		editView.getDisplayMatrix().getValues(matrixValue);
		item.setLastCropMatrix(matrixValue);
		return null;
	}
}
