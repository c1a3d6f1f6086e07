/*
 * Keeps two transforms in step: supportMatrix drives the on-screen image, and each zoom, drag,
 * rotation and edge clamp applied to it is repeated on extraMatrix through scaleExtra,
 * postTranslateScaled or rotateExtra, with screen values multiplied by outputHeight / getHeight().
 * computeBaseMatrix fits the rotated drawable to the view and builds outputBaseMatrix with the
 * same fit scale, centred in the setSizes space. Drags snap back to the centred position on each
 * axis, and rotation sticks near multiples of 90 degrees.
 */
package app.crop;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.quarorix.in.view.RotatedDrawable;

/**
 * Mirrors every on-screen transform into extraMatrix, scaled to the outputWidth x outputHeight
 * space from setSizes. getRawImageViewMatrix returns that space's outputBaseMatrix and extraMatrix
 * combined.
 */
public class RotateZoomView extends ImageViewTouch {

	public RotateZoomView(Context context) {
		super(context);
	}

	/**
	 * outputBaseMatrix is rebuilt on each computeBaseMatrix call, while extraMatrix only grows by
	 * mirrored gesture steps and is cleared in resetMatrix.
	 */
	private Matrix outputBaseMatrix = new Matrix();
	private Matrix extraMatrix = new Matrix();
	protected int outputWidth, outputHeight;
	protected int imageWidth, imageHeight;

	/**
	 * All three flags start locked, so rotation ignores steps under 0.5 degrees and each drag axis
	 * ignores moves under 10 px until one step exceeds the limit.
	 */
	private boolean rotationLocked = true;
	private boolean snapY = true, snapX = true; // 平移方向是否锁定

	/**
	 * Call this before layout. While outputHeight is 0, the scale factor is 0 and all mirrored
	 * moves into extraMatrix vanish.
	 */
	public void setSizes(int viewWidth, int viewHeight, int imageWidth, int imageHeight) {
		outputWidth = viewWidth;
		outputHeight = viewHeight;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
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

		float scale = 1;
		// The fit only shrinks and never enlarges. When both sides are too big, the smaller ratio
		// wins. When one side is too big, the width ratio is tried first and is replaced by the
		// height ratio if the width already fits: an 800x2000 image in a 1000x1000 view gives 1.25
		// and then 0.5.
		if (intrinsicWidth > viewWidth && intrinsicHeight > viewHeight) {
			scale = Math.min(viewWidth / intrinsicWidth, viewHeight / intrinsicHeight);
		} else if (intrinsicWidth > viewWidth || intrinsicHeight > viewHeight) {
			scale = viewWidth / intrinsicWidth;
			if (scale >= 1) {
				scale = viewHeight / intrinsicHeight;
			}
		}
		outputBaseMatrix.reset();
		outputBaseMatrix.postConcat(d.getRotationMatrix());
		outputBaseMatrix.postScale(scale, scale);
		// Centres imageWidth x imageHeight, scaled by the view fit, inside the outputWidth x
		// outputHeight space, whereas tx and ty below use the rotated size in the view.
		outputBaseMatrix.postTranslate((outputWidth - imageWidth * scale) / 2F, (outputHeight - imageHeight * scale) / 2F);

		float tx = (viewWidth - intrinsicWidth * scale) / 2F;
		float ty = (viewHeight - intrinsicHeight * scale) / 2F;

		// With a positive margin the image moves by half the extra height minus the margin, so a
		// 1000x1400 view with a margin of 100 shifts it down by 100.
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
	protected void zoomBy(float scale, float centerX, float centerY) {
		// Zooming in stops once the combined scale passes 1.25, and zooming out stops once it
		// drops below minScale. The scale is applied about the centre of the displayed image, not
		// about the given point.
		if (getScale() * getBaseMatrixScale() > 1.25 && scale > 1) {
			return;
		}
		if (getScale() * getMatrixScaleX(baseMatrix) < minScale && scale < 1) {
			return;
		}
		RectF rect = computeDisplayRect(getImageViewMatrix());
		float cx = 0.5F * (rect.left + rect.right);
		float cy = 0.5F * (rect.top + rect.bottom);
		supportMatrix.postScale(scale, scale, cx, cy);
		scaleExtra(scale, cx, cy);
		setImageViewMatrix(getImageViewMatrix());
	}

	@Override
	protected void dragBy(float dx, float dy) {
		// While an axis is snapped, moves under 10 px on it are dropped, and a larger move
		// releases the snap.
		if (snapX) {
			if (Math.abs(dx) < 10) {
				dx = 0;
			} else {
				snapX = false;
			}
		}
		if (snapY) {
			if (Math.abs(dy) < 10) {
				dy = 0;
			} else {
				snapY = false;
			}
		}
		supportMatrix.postTranslate(dx, dy);
		postTranslateScaled(dx, dy);
		// The edge clamp runs before the centre check below, so the check sees the clamped
		// position.
		updateMatrix();
		cancelFling();
		float x = getMidXOffset();
		float y = getMidYOffset();
		// If the image centre lands within 1 px of the view centre on an axis, that offset is
		// removed from both matrices and the axis snaps again.
		if (Math.abs(x) < 1 && Math.abs(y) < 1) { // 同时落入区间
			snapX = true;
			snapY = true;
			supportMatrix.postTranslate(-x, -y);
			postTranslateScaled(-x, -y);
		} else if (Math.abs(x) < 1) { // 落入水平区间
			snapX = true;
			supportMatrix.postTranslate(-x, 0);
			postTranslateScaled(-x, 0);
		} else if (Math.abs(y) < 1) { // 落入垂直区间
			snapY = true;
			supportMatrix.postTranslate(0, -y);
			postTranslateScaled(0, -y);
		}
	}

	@Override
	protected void startLoading() {
		super.startLoading();
		cancelFling();
	}

	@Override
	protected boolean advanceFrame() {
		return false;
	}

	/**
	 * Returns a new Matrix on each call, so the caller may change it without affecting the view.
	 */
	public Matrix getRawImageViewMatrix() {
		Matrix matrix = new Matrix();
		matrix.set(outputBaseMatrix);
		matrix.postConcat(extraMatrix);
		return matrix;
	}

	@Override
	protected void resetMatrix() {
		super.resetMatrix();
		// Clears the mirror as well; otherwise earlier gestures would remain in
		// getRawImageViewMatrix.
		extraMatrix.reset();
	}

	/**
	 * Reports the displayed image rect and this view's bounds in its parent to fingerDownListener
	 * when one is set; no scroller is stopped here.
	 */
	protected void cancelFling() {
		RectF viewBitmap = computeDisplayRect(getImageViewMatrix());
		RectF view = new RectF();
		view.left = getLeft();
		view.right = getRight();
		view.top = getTop();
		view.bottom = getBottom();
		if (fingerDownListener != null) {
			fingerDownListener.onTransform(viewBitmap, view);
		}
	}

	// 同步extraMatrix的scale
	private void scaleExtra(float scale, float centerX, float centerY) {
		// Screen-to-setSizes factor. With an outputHeight of 2000 on a 1000 px view it is 2, so a 5
		// px drag moves extraMatrix by 10.
		float factor = (float) outputHeight / getHeight();
		extraMatrix.postScale(scale, scale, centerX * factor, centerY * factor);
	}

	private void rotateExtra(float degree, float X, float Y) {
		float factor = (float) outputHeight / getHeight();
		extraMatrix.postRotate(degree, X * factor, Y * factor);
	}

	private void postTranslateScaled(float dx, float dy) {
		float factor = (float) outputHeight / getHeight();
		extraMatrix.postTranslate(dx * factor, dy * factor);
	}

	/**
	 * Signed distance from the displayed image centre to the view centre, positive when the image
	 * sits right of centre.
	 */
	private float getMidXOffset() {
		RectF rect = computeDisplayRect(getImageViewMatrix());
		return (rect.left + rect.right - getWidth()) / 2;
	}

	private float getMidYOffset() {
		RectF rect = computeDisplayRect(getImageViewMatrix());
		return (rect.top + rect.bottom - getHeight()) / 2;
	}

	/**
	 * 保证图片最小单方向像素在10以上
	 */
	private void updateMatrix() {
		RectF rect = computeDisplayRect(getImageViewMatrix());
		int min = 10; // 最小像素
		float diffX = 0.0F;
		float diffY = 0.0F;
		// Pushes the image back so that at least 10 px stay inside the view on each axis: a right
		// edge at 4 gives diffX 6.
		if (rect.right < min) {
			diffX = min - rect.right;
		}
		if (rect.left > getWidth() - min) {
			diffX = getWidth() - min - rect.left;
		}
		if (rect.bottom < min) {
			diffY = min - rect.bottom;
		}
		if (rect.top > getHeight() - min) {
			diffY = getHeight() - min - rect.top;
		}
		supportMatrix.postTranslate(diffX, diffY);
		postTranslateScaled(diffX, diffY);
		setImageViewMatrix(getImageViewMatrix());
	}

	/**
	 * 实现旋转方向自动锁定
	 * @param degrees
	 */
	@Override
	protected void onRotateChanged(float degrees) {
		// Small steps keep the lock. The first step of 0.5 degrees or more is applied and unlocks
		// rotation without any snapping.
		if (rotationLocked && Math.abs(degrees) < 0.5) {
			return;
		}

		RectF viewBitmap = computeDisplayRect(getImageViewMatrix());
		float cx = 0.5F * (viewBitmap.left + viewBitmap.right);
		float cy = 0.5F * (viewBitmap.top + viewBitmap.bottom);
		supportMatrix.postRotate(degrees, cx, cy);
		rotateExtra(degrees, cx, cy);
		if (rotationLocked) {
			rotationLocked = false;
		} else {
			Matrix matrix = getImageViewMatrix();
			setImageViewMatrix(matrix);
			float[] f = new float[9];
			matrix.getValues(f);
			// Dividing by the combined scale leaves x as the cosine and y as the sine of the
			// current angle.
			float scale = getScale() * getBaseMatrixScale();
			float x = f[Matrix.MSCALE_X] / scale; // 0
			float y = f[Matrix.MSKEW_Y] / scale; // 3
			// Within 1 degree of 0 or 180, the residual angle is rotated back and rotation locks
			// again: at 0.6 degrees, y is about 0.0105, so asin(-y) gives -0.6.
			if (Math.abs(x) > Math.cos(Math.toRadians(1))) {
				rotationLocked = true;
				supportMatrix.postRotate(radToDeg(Math.asin(x > 0 ? -y : y)), cx, cy);
				rotateExtra(radToDeg(Math.asin(x > 0 ? -y : y)), cx, cy);
				setImageViewMatrix(getImageViewMatrix());
			}
			// Within 1 degree of 90 or -90 the same snap applies: at 89.5 degrees, acos(x) is
			// 89.5, so a further 0.5 degrees is applied.
			if (Math.abs(y) > Math.sin(Math.toRadians(89))) {
				rotationLocked = true;
				supportMatrix.postRotate(y > 0 ? 90 - radToDeg(Math.acos(x)) : radToDeg(Math.acos(x)) - 90, cx, cy);
				rotateExtra(y > 0 ? 90 - radToDeg(Math.acos(x)) : radToDeg(Math.acos(x)) - 90, cx, cy);
				setImageViewMatrix(getImageViewMatrix());
			}
		}
	}

	/**
	 * Returns false without acting, so the double tap is left unconsumed.
	 */
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return false;
	}

	private float radToDeg(double d) {
		return (float)(d * 180 / Math.PI);
	}

}
