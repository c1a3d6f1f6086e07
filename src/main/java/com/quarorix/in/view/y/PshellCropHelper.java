/*
 * Crop helper for the phone-shell product: it decodes the source within a 1500 limit and saves a
 * JPEG copy as ".scaledOrigin", flattening any transparency onto white. It shows a copy that may
 * be shrunk, in an edit area of 500 by 900 times the display scale. The background task gets the
 * crop bitmap and the background bitmap. processBitmaps composes them on white at the background's
 * size and saves the result as ".edit". buildItems returns two items, the scaled original and the
 * edited composite, which share a thumbnail path and an upload group id.
 */
package com.quarorix.in.view.y;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.BitmapDrawable;

import app.crop.CropImageView2;
import app.crop.ImageViewTouch;

import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.util.BitmapFileUtils;
import com.quarorix.in.util.Md5Utils;
import com.quarorix.in.util.TaskExecutor;

import java.io.File;
import java.util.ArrayList;

class PshellCropHelper extends ProductHelper {

	public int minWidth = 500;
	public int minHeight = 900;

	public PshellCropHelper(CropEditView editView, QuarorixGalleryItem data) {
		super(editView, data, ProductType.Pshell);
	}

	private void saveScaledOrigin(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			// Opaque bitmaps are saved directly; others are drawn over white first so transparent
			// pixels become white in the JPEG.
			if (!bitmap.hasAlpha())
				BitmapFileUtils.saveJpeg(bitmap, item.getLomoPath()
						+ ".scaledOrigin");
			else {
				Bitmap tempBitmap = Bitmap.createBitmap(bitmap.getWidth(),
						bitmap.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(tempBitmap);
				canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
						Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
				canvas.drawColor(0xffffffff);
				canvas.drawBitmap(bitmap, 0, 0, null);
				BitmapFileUtils.saveJpeg(tempBitmap, item.getLomoPath()
						+ ".scaledOrigin");
				// Only the temporary copy is recycled; the decoded bitmap is still returned for
				// display.
				tempBitmap.recycle();
			}
		}
	}

	@Override
	Bitmap decodeBitmap(String path) {
		Bitmap bitmap = BitmapFileUtils.decodeSampledByLimit(path,
				1500);
		saveScaledOrigin(bitmap);
		return bitmap;

	}


	public Bitmap getCropBitmap() {
		return editView.getTouchView().getDisplayCropBitmap();
	}

	@Override
	public ImageViewTouch createRenderer(Context context) {
		return new CropImageView2(context);
	}

	@Override
	void showBitmap(Bitmap bitmap) {
		this.srcWidth = bitmap.getWidth();
		this.srcHeight = bitmap.getHeight();
		float scaleX = editView.getEditWidth() * 1.0f / this.srcWidth;
		float scaleY = editView.getEditHeight() * 1.0f / this.srcHeight;
		// The larger factor lets the shrunk image still cover the edit area on both axes: edit
		// 400x720 and source 1000x1500 give 0.4 and 0.48, so 0.48 and a 480x720 image.
		float scale = Math.max(scaleX, scaleY);
		// Only shrinks the image. The source is recycled once a separate copy exists.
		if (scale < 1) {
			Bitmap displayBitmap = Bitmap.createScaledBitmap(bitmap,
					Math.round(this.srcWidth * scale),
					Math.round(this.srcHeight * scale), false);
			if (displayBitmap != bitmap)
				bitmap.recycle();
			bitmap = displayBitmap;
		}
		// 修改大小
		editView.setMinLomoWidth(minWidth);
		editView.setMinLomoHeight(minHeight);
		// The edit size uses the same factor, so 0.48 gives 432 by 240; when scale is 1 or more
		// the image is kept but the edit size grows.
		editView.setLomoHeight((int) (900 * scale));
		editView.setLomoWidth((int) (500 * scale));

		editView.setImage(new BitmapDrawable(editView.getResources(), bitmap),
				false, true);
		editView.setBorderEnable(false);
		editView.setLineEnable(false);

	}

	@Override
	public void reset() {
		// The edit area is added before the background here, so the background is drawn above it,
		// the reverse of the calendar helper's order.
		editView.layoutEditArea();
		editView.addBgView();
	}

	@Override
	public void startProcess(ProcessCallback callback, Object... args) {
		task = new ProcessTask(callback);
		TaskExecutor.executeTask(task, getCropBitmap(), editView.getBgBitmap());
	}

	@Override
	public ArrayList<QuarorixGalleryItem> buildItems(Object... args) {
		ArrayList<QuarorixGalleryItem> ret = new ArrayList<QuarorixGalleryItem>();
		item.setWashNum(1);
		item.setCropFilePath(item.getLomoPath() + ".scaledOrigin");
		item.setThumbFilePath(item.getLomoPath()
				+ ".thumbman");
		// The original's group id is its own image id, which the second item copies to tie the
		// pair.
		item.setUploadGroupImgId(item.getImgId());
		File srcFile = new File(item.getFilePath());
		if (srcFile.exists())
			item.setMd5(Md5Utils.fileMd5(srcFile));
		ret.add(item);

		QuarorixGalleryItem item2 = new QuarorixGalleryItem();
		item2.setWashNum(1);
		// The second item's id joins image id and extra number with "#", e.g. "123#2".
		item2.setImgId(item.getImgId() + "#" + item.getExtraNum());
		item2.setUploadGroupImgId(item.getUploadGroupImgId());

		String editPath = item.getLomoPath() + ".edit";
		item2.setCropFilePath(editPath);
		File editFile = new File(editPath);// 计算MD5
		if (editFile.exists())
			item2.setMd5(Md5Utils.fileMd5(editFile));
		float[] matrixValue = new float[9];
		editView.getDisplayMatrix().getValues(matrixValue);
		// The display matrix is stored on the edited item so its framing can be restored.
		item2.setLastCropMatrix(matrixValue);

		item2.setThumbFilePath(item.getLomoPath()
				+ ".thumbman");

		ret.add(item2);
		return ret;
	}

	@Override
	void processBitmaps(Bitmap src, Bitmap overlay) {
		Bitmap composed = composeImage(editView.getBgImgWidth(), editView.getBgImgHeight(),
				true, Color.WHITE, src, null, overlay, null);

		saveBitmap(composed, item.getLomoPath() + ".edit", false);
		src.recycle();
		// The thumbnail bitmap is released right after createThumbnail returns, as are the source
		// and composite.
		Bitmap thumbBitmap = createThumbnail(composed);
		composed.recycle();
		thumbBitmap.recycle();
	}
}
