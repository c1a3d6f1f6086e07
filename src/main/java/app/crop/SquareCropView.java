/*
 * Fits the image so that the view width stands for editWidth output pixels. cropBitmap then
 * redraws the source bitmap with the current on-screen matrix into an editWidth-square bitmap,
 * which covers the view's top width-by-width region. computeMaxScale limits zoom in the same
 * output terms.
 */
package app.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.BitmapDrawable;

import com.quarorix.in.view.RotatedDrawable;

public class SquareCropView extends ImageViewTouch {

	public SquareCropView(Context context) {
		super(context);
	}

	@Override
	protected void computeBaseMatrix(RotatedDrawable d, Matrix matrix, boolean setImage) {
		float viewWidth = getWidth();
		float viewHeight = getHeight();

		final float intrinsicWidth = d.getRotatedWidth();
		final float intrinsicHeight = d.getRotatedHeight();

		if (matrix != null) {
			matrix.reset();
		}

		float cropSize = viewWidth;
		// Gives output-to-screen pixels and then shrinks the result like the plain fit: a 1080 px
		// view, an editWidth of 720 and a 1000x500 image give 1.5, a size of 1500x750, an x_scale
		// of 0.72 and a final scale of 1.08.
		float scale = cropSize / editWidth;
		float x_width = intrinsicWidth * scale;
		float x_height = intrinsicHeight * scale;

		float x_scale = 1;
		if (x_width > viewWidth && x_height > viewHeight) {
			x_scale = Math.min(viewWidth / x_width, viewHeight / x_height);
		} else if (x_width > viewWidth || x_height > viewHeight) {
			x_scale = viewWidth / x_width;
			if (x_scale >= 1) {
				x_scale = viewHeight / x_height;
			}
		}

		scale *= x_scale;
		float tx = (viewWidth - intrinsicWidth * scale) / 2F;
		float ty = (viewHeight - intrinsicHeight * scale) / 2F;
		if (bitmapBaseBottomMargin > 0) {
			ty += (int)(viewHeight - viewWidth) / 2 -bitmapBaseBottomMargin ;
		}

		fitScale = scale;

		if (null != matrix) {
			matrix.postConcat(d.getRotationMatrix());
			matrix.postScale(scale, scale);
			matrix.postTranslate(tx, ty);
		}
	}

	@Override
	protected float computeMaxScale() {
		float baseScale = getBaseMatrixScale();
		// At this zoom one image pixel maps to one output pixel, provided viewWidth equals the
		// view's width.
		return 1F / (baseScale * editWidth / viewWidth);
	}

	public Bitmap cropBitmap(boolean recycle) {
		if (null != drawableHolder && drawableHolder.getDrawable() instanceof BitmapDrawable) {

			// No bitmap is produced when isBelowMinScale reports true, nor when the drawable is
			// not a BitmapDrawable.
			if (isBelowMinScale()) {
				return null;
			}

			Bitmap sourceBitmap = ((BitmapDrawable) drawableHolder.getDrawable()).getBitmap();

			Matrix m = getImageViewMatrix();

			Matrix m2 = new Matrix(m);

			// Maps view coordinates onto the output square: an editWidth of 720 on a 1080 px view
			// gives 0.667.
			float factor = (float) editWidth / getWidth();

			m2.postScale(factor, factor);

			Bitmap output = Bitmap.createBitmap(editWidth, editWidth, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			// Opaque white fills any part of the square the image does not cover.
			int color = Color.WHITE;
			canvas.drawColor(color);

			canvas.drawBitmap(sourceBitmap, m2, null);

			// Once recycled, the view's drawable bitmaps are freed and only output remains usable.
			if (recycle) {
				drawableHolder.recycleBitmaps();
				sourceBitmap.recycle();
			}
			return output;
		} else {
			return null;
		}

	}

}
