/*
 * Decodes, resizes, crops, rotates and combines bitmaps. File decoding first reads only the
 * bounds, then picks an integer inSampleSize with calcSampleSize and decodes again. scaleBitmap
 * takes a source region from calcCropRect and an output size from calcDestRect and draws one into
 * the other. scaleBitmap and rotateBitmap recycle their input when they return a different bitmap,
 * so callers must not reuse the bitmap they passed in. decodeThumbnail chains these steps:
 * sample-decode, shrink again if still too large, then rotate by the EXIF orientation.
 */
package app.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.view.View;

import com.netease.loftercam.widget.ScaleMode;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap处理工具类
 */
public class BitmapUtils {

	/**
	 * 缩放图片
	 */
	public static Bitmap decodeFileScaled(String file, int dstW, int dstH, ScaleMode scaleMode) {
		if (null == file) {
			return null;
		}

		// The bounds-only pass fills outWidth and outHeight without allocating pixels; the flag
		// must be cleared before the second decode, or that decode returns no bitmap.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file, options);
		options.inJustDecodeBounds = false;

		// 得到简单的缩放比例
		options.inSampleSize = calcSampleSize(options.outWidth, options.outHeight, dstW, dstH, scaleMode);
		Bitmap bmp = BitmapFactory.decodeFile(file, options);

		return bmp;
	}

	/**
	 * FIT divides by the limiting side so the whole image fits; CROP divides by the other side so
	 * the covered side stays at least the target size. Example: 4000x3000 into 1000x1000 gives 4
	 * for FIT and 3 for CROP. Integer division yields 0 for small inputs, which the decoder treats
	 * as 1, and the decoder rounds the factor down to a power of two.
	 */
	public static int calcSampleSize(int inW, int inH, int dstW, int dstH, ScaleMode scaleMode) {
		// 计算缩放比例
		if (ScaleMode.FIT == scaleMode) {
			if (((float) inW / inH) > ((float) dstW / dstH)) {
				return inW / dstW;
			} else {
				return inH / dstH;
			}
		}
		// ScaleMode.CROP
		if (((float) inW / inH) > ((float) dstW / dstH)) {
			return inH / dstH;
		} else {
			return inW / dstW;
		}
	}

	/**
	 * CROP returns a centered region with the destination's aspect ratio. Example: 4000x3000 into
	 * 1000x1000 has ratio 1, so the width becomes 3000, dx is 500, and the result is
	 * (500,0,3500,3000). FIT keeps the whole image.
	 */
	public static Rect calcCropRect(int inW, int inH, int dstW, int dstH, ScaleMode scaleMode) {
		if (ScaleMode.CROP == scaleMode) {
			float dstRatio = (float) dstW / dstH;

			if (((float) inW / inH) > ((float) dstW / dstH)) {
				dstW = (int) (inH * (dstRatio));
				int dx = (inW - (dstW)) / 2;

				return new Rect(dx, 0, dstW + dx, inH);
			} else {
				dstH = (int) (inW / (dstRatio));
				int dy = (inH - dstH) / 2;

				return new Rect(0, dy, inW, dstH + dy);
			}
		}

		// ScaleMode.FIT
		return new Rect(0, 0, inW, inH);
	}

	/**
	 * 调整图片大小，避免内存占用
	 * 
	 * @return Bitmap
	 */
	public static Bitmap decodeFileOriented(String filePath, int dstW, int dstH, ScaleMode scaleMode) {
		// The bitmap is decoded at the sample size first and then rotated; rotateBitmap recycles
		// the unrotated copy.
		Bitmap bmpTemp = decodeFileScaled(filePath, dstW, dstH, scaleMode);
		if (null == bmpTemp) {
			return null;
		}

		int degree = ExifUtils.getExifOrientation(filePath); // 获取旋转角度
		bmpTemp = rotateBitmap(bmpTemp, degree);

		return bmpTemp;
	}

	/**
	 * The caller supplies the source size, so no bounds-only pass is made here.
	 */
	public static Bitmap decodeSampledFile(String filePath, int srcW, int srcH, int dstW, int dstH, ScaleMode scaleMode) {
		if (null == filePath) {
			return null;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = calcSampleSize(srcW, srcH, dstW, dstH, scaleMode);

		return BitmapFactory.decodeFile(filePath, options);
	}
	/**
	 * 缩放图片，输入的bitmap会被回收
	 * @param bmp       输入的bitmap
	 * @param dstW      输出的宽
	 * @param dstH		输出的高
     */
	public static Bitmap scaleBitmap(Bitmap bmp, int dstW, int dstH, ScaleMode scaleMode) {
		if (null == bmp) {
			return null;
		}

		int w0 = bmp.getWidth();
		int h0 = bmp.getHeight();
		// Example, 4000x3000 into 1000x1000: CROP draws (500,0,3500,3000) onto (0,0,1000,1000),
		// while FIT draws the whole image onto (0,0,1000,750).
		Rect cropRect = calcCropRect(w0, h0, dstW, dstH, scaleMode);
		Rect dsRect = calcDestRect(w0, h0, dstW, dstH, scaleMode);

		// The output takes the destination rectangle's size, which in FIT mode can be smaller than
		// dstW by dstH on one side.
		Bitmap result = Bitmap.createBitmap(dsRect.width(), dsRect.height(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(bmp, cropRect, dsRect, paint);

		// The input is recycled once it has been drawn, so this method owns the bitmap passed in.
		if (!bmp.isRecycled()) {
			bmp.recycle();
		}

		return result;
	}

	/**
	 * FIT keeps the input's aspect ratio inside the target box, limited by width when the input is
	 * relatively wider; CROP fills the box exactly.
	 */
	public static Rect calcDestRect(int w0, int h0, int dstW, int dstH, ScaleMode scaleMode) {
		if (ScaleMode.FIT == scaleMode) {
			float ratio = ((float) w0) / h0;
			if (ratio > ((float) (dstW)) / dstH) {
				return new Rect(0, 0, dstW, (int) (dstW / ratio));
			} else {
				return new Rect(0, 0, (int) (dstH * ratio), dstH);
			}
		}

		// ScaleMode.CROP
		return new Rect(0, 0, dstW, dstH);
	}

	/**
	 * 获取Asset目录下的位图
	 */
	public static Bitmap loadAssetBitmapSampled(Context context, String fileName, int sampleSize) {
		// Returns null when the asset cannot be opened or decoded. The stream is closed in every
		// case.
		Bitmap bmpTemp = null;
		InputStream open = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = sampleSize;
			open = context.getResources().getAssets().open(fileName);
			bmpTemp = BitmapFactory.decodeStream(open, null, opts);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (open != null) {
				try {
					open.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return bmpTemp;
	}

	public static Bitmap loadAssetBitmap(Context context, String fileName) {
		Bitmap bmpTemp = null;
		InputStream open = null;
		try {
			open = context.getResources().getAssets().open(fileName);
			bmpTemp = BitmapFactory.decodeStream(open);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (open != null) {
				try {
					open.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return bmpTemp;
	}

	/**
	 * 截屏
	 */
	public static Bitmap captureView(View v) {
		if (null == v) {
			return null;
		}

		// The view must already be laid out; a zero width or height makes createBitmap throw.
		Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		v.draw(canvas);
		return bmp;
	}

	public static Bitmap rotateBitmap(Bitmap bmp, int degree) {
		if (null == bmp) {
			return null;
		}

		// A zero angle returns the same instance without copying.
		if (0 != degree) {
			Matrix m = new Matrix();
			m.postRotate(degree);

			Bitmap result = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
			// createBitmap can hand back the source itself for an identity transform, so the
			// source is recycled only when a distinct bitmap came back.
			if (result != null && !result.equals(bmp) && !bmp.isRecycled()) {
				bmp.recycle();
			}
			bmp = result;
		}

		return bmp;
	}

	public static Bitmap decodeThumbnail(String file, int sideLen) {
		if (null == file) {
			return null;
		}

		// This pass only reads the size. The actual decode builds fresh options, so the bounds
		// flag set here does not carry over.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file, options);

		int oriWidth = options.outWidth;
		int oriHeight = options.outHeight;
		int width, height;
		float ratio = ((float) oriWidth) / oriHeight;
		// The longer side becomes sideLen. Example: 4000x3000 with sideLen 400 gives 400x300.
		if (ratio > 1) {
			width = sideLen;
			height = (int) (sideLen / ratio);
		}
		else {
			width = (int) (sideLen * ratio);
			height = sideLen;
		}

		// For the example, the sample factor is 4000/400 = 10, which the decoder rounds down to 8,
		// giving 500x375.
		Bitmap bmpThumbnail = decodeSampledFile(file, oriWidth, oriHeight, width, height, ScaleMode.FIT);
		if (null == bmpThumbnail) {
			return null;
		}

		// 尺寸放大有可能发生
		if (bmpThumbnail.getWidth() > width || bmpThumbnail.getHeight() > height) {
			// In the example, 500x375 exceeds 400x300 and is scaled down to it; scaleBitmap
			// recycles the sampled bitmap.
			bmpThumbnail = scaleBitmap(bmpThumbnail, width, height, ScaleMode.FIT);
			if (null == bmpThumbnail) {
				return null;
			}
		}

		int degree = ExifUtils.getExifOrientation(file); // 获取旋转角度
		if (0 != degree) {
			return rotateBitmap(bmpThumbnail, degree);
		}

		return bmpThumbnail;
	}

	/**
	 * 将第二个bitmap的指定区域绘制到整张原图上
	 */
	public static Bitmap overlayBitmap(Bitmap background, Bitmap foreground, Rect destFg) {
		// If either bitmap is null, the background is returned as is, with no copy.
		if (null == background || null == foreground) {
			return background;
		}

		int w = background.getWidth(), h = background.getHeight();
		Rect rect = new Rect(0, 0, w, h);

		Bitmap resultBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(resultBitmap);
		// The filter turns on antialiasing and bitmap filtering for every draw on this canvas.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		canvas.drawBitmap(background, null, rect, null);

		// destFg selects the part of the foreground that is stretched across the whole result.
		canvas.drawBitmap(foreground, destFg, rect, null);

		return resultBitmap;
	}
}
