/*
 * Shows a drawable through two matrices. baseMatrix places the rotated image in the view, or
 * restores a saved crop matrix. supportMatrix holds the user's pan and zoom and is applied after
 * it. setImageHolder sets the image, deferring itself until the view has a width, and then
 * recomputes the zoom limits; onLayout reapplies the base matrix. onDraw plays an enter or exit
 * transition between an on-screen source rectangle and the image. For animated content it decodes
 * frames on a background thread under frameLock and steps through them by per-frame delay. The
 * crop methods render the current matrix into new bitmaps.
 */
package app.crop;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import app.http.ImageDownloader;

import com.quarorix.in.util.DeviceUtils;
import com.quarorix.in.util.FrameDecoder;
import com.quarorix.in.view.RotatedDrawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public abstract class ImageViewTouchBase extends ImageView {
	/**
	 * Both matrices are combined by getImageViewMatrix. Pan and zoom helpers only ever change
	 * supportMatrix.
	 */
	protected Matrix baseMatrix = new Matrix();
	protected Matrix supportMatrix = new Matrix();
	/**
	 * Reused on every getImageViewMatrix call, so a returned matrix changes the next time that
	 * method runs.
	 */
	private final Matrix displayMatrix = new Matrix();
	/**
	 * Scratch array for getMatrixValue, overwritten on each call.
	 */
	private final float[] matrixValues = new float[9];
	protected final RotatedDrawable drawableHolder = new RotatedDrawable(null);
	/**
	 * Stays -1 until the first onLayout, and computeMaxScale divides by these values.
	 */
	int viewWidth = -1;
	int viewHeight = -1;
	/**
	 * Scale chosen by the last computeBaseMatrix run. The saved crop's MSCALE_X is divided by it
	 * to get that crop's zoom relative to the fit.
	 */
	protected float fitScale;
	// 编辑的宽高
	protected int editWidth;
	protected int editHeight;
	protected int minEditWidth;
	protected int minEditHeight;
	public float maxScale;
	public float minScale = 1.0f;
	// 最后保存的剪切矩阵
	protected float[] lastCropMatrix;
	/**
	 * A nonzero value switches computeBaseMatrix to crop placement: top-aligned when the scaled
	 * image is taller than the view, centred otherwise.
	 */
	public float cropSize = 0.0f;
	public boolean animated = false;
	
	protected int bitmapBaseBottomMargin;

	private boolean enterAnimation;
	private boolean exitAnimation;
	private int loadId;

	// 动画状态
	private int animationState;
	// 动画开始时间
	private long animationStartTime;
	// 默认插值
	private DecelerateInterpolator interpolator;
	/**
	 * Read as left, top, right, bottom on screen: height is [3]-[1] and width is [2]-[0].
	 */
	private int[] originalRect;

	private long frameTime;
	private int frameIndex;
	/**
	 * 2 means the decoder reported a nonzero size and no error; 1 otherwise. onDraw only steps
	 * frames when it is 2.
	 */
	private int animationType;
	/**
	 * pendingFrameCache is a decoder consumed by startLoading; frameCache is the one frames are
	 * drawn from. Both are swapped under frameLock.
	 */
	private FrameDecoder pendingFrameCache;
	private FrameDecoder frameCache;
	private final Object frameLock = new Object();

	protected Handler handler = new Handler();
	/**
	 * Runs once at the next onLayout and is then cleared.
	 */
	private Runnable pendingLayoutTask = null;

	private DrawableRecycler recycler;
	private File imageFile;

	private Listener listener;
	private Thread loadThread;

	/**
	 * animationState takes these values and is shared by the enter and exit transitions;
	 * initialize starts it at COMPLETE.
	 */
	public static final int STATE_ANIMATION_INIT = 1;
	public static final int STATE_ANIMATION_STARTED = 2;
	public static final int STATE_ANIMATION_COMPLETE = 3;

	public static final int LOAD_STATE_INIT = 0;
	public static final int LOAD_STATE_STARTED = 1;
	public static final int LOAD_STATE_COMPLETE = 2;

	boolean fitMode = true;
	/**
	 * Holds LOAD_STATE_* values and is written from the loading thread.
	 */
	public int loadState;
	public boolean looping;

	public ImageViewTouchBase(Context context) {
		super(context);
		initialize();
	}

	/**
	 * Length of the matrix's first column, which stays the uniform scale under rotation. Rotated
	 * 90° at scale 2, MSCALE_X is 0 and MSKEW_Y is 2, giving 2.
	 */
	public float getBaseMatrixScale() {
		float x = (float) Math.pow(getMatrixValue(baseMatrix, Matrix.MSCALE_X), 2);
		float y = (float) Math.pow(getMatrixValue(baseMatrix, Matrix.MSKEW_Y), 2);
		return (float) Math.sqrt(x + y);
	}

	public Drawable getBitmap() {
		if (drawableHolder != null) {
			return drawableHolder.getDrawable();
		}
		return null;
	}

	/**
	 * With no drawable the zero rect maps to a point at the matrix translation.
	 */
	public final RectF getBitmapRectf() {
		Matrix matrix = getImageViewMatrix();
		RectF rectf = new RectF(0, 0, 0, 0);
		if (drawableHolder.getDrawable() != null) {
			rectf.set(0, 0, drawableHolder.getRotatedWidth(), drawableHolder.getRotatedHeight());
		}
		matrix.mapRect(rectf);
		return rectf;
	}

	/**
	 * Output is view-sized and owned by the caller. Returns null below minScale or for non-bitmap
	 * drawables.
	 */
	public Bitmap getDisplayCropBitmap() {
		if (drawableHolder != null && drawableHolder.getDrawable() instanceof BitmapDrawable) {
			if (isBelowMinScale()) {
				return null;
			}
			Bitmap originBitmap = ((BitmapDrawable) drawableHolder.getDrawable()).getBitmap();
			Matrix currentMatrix = getImageViewMatrix();
			Bitmap resizeBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(resizeBitmap);
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
					| Paint.FILTER_BITMAP_FLAG));
			canvas.drawBitmap(originBitmap, currentMatrix, null);
			return resizeBitmap;
		}

		return null;
	}

	/**
	 * postConcat applies the support matrix after the base, so user pan and zoom act in view
	 * coordinates on the already-fitted image.
	 */
	public Matrix getImageViewMatrix() {
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(supportMatrix);
		float[] values = new float[9];
		baseMatrix.getValues(values);
		supportMatrix.getValues(values);
		return displayMatrix;
	}

	public float[] getLastCropMatrix() {
		return lastCropMatrix;
	}

	public Bitmap getOriginBitmap() {
		if (drawableHolder != null && drawableHolder.getDrawable() instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawableHolder.getDrawable()).getBitmap();
		}
		return null;
	}

	/**
	 * Same measure as getBaseMatrixScale but on supportMatrix, so 1 means no user zoom.
	 */
	public float getScale() {
		float x = (float) Math.pow(getMatrixValue(supportMatrix, Matrix.MSCALE_X), 2);
		float y = (float) Math.pow(getMatrixValue(supportMatrix, Matrix.MSKEW_Y), 2);
		return (float) Math.sqrt(x + y);
	}

	/**
	 * Wraps to the first frame: with 3 frames, index 2 becomes 3 and then resets to 0.
	 */
	private void advanceFrame() {
		frameIndex++;
		synchronized (frameLock) {
			if (frameIndex >= frameCache.getFrameCount()) {
				frameIndex = 0;
			}
		}
	}

	/**
	 * Four times the larger image-to-view ratio, but never under 4. A 4000x3000 image in a
	 * 1000x1000 view gives max(4, 3) * 4 = 16.
	 */
	protected float computeMaxScale() {
		if (drawableHolder.getDrawable() == null) {
			return 1f;
		}
		float scale = Math.max(Math.max(drawableHolder.getRotatedWidth() * 1f / viewWidth,
				drawableHolder.getRotatedHeight() * 1f / viewHeight) * 4, 4);
		return scale;
	}

	/**
	 * With a saved crop, the limit lets the user zoom back out to the plain fit. Saved MSCALE_X
	 * 1.5 with fitScale 0.5 gives 1 / 3.
	 */
	protected float computeMinScale() {
		float minScale = 1.0f;

		if (lastCropMatrix != null) {
			minScale = 1 / (lastCropMatrix[0] / fitScale);
		}

		return minScale;
	}

	/**
	 * Both crop-output methods return null while this is true.
	 */
	public boolean isBelowMinScale() {
		return getScale() < minScale;
	}

	/**
	 * Resets the matrix, chooses a scale, then rotates, scales, centres horizontally and offsets
	 * vertically by heightSize. In portrait the fitMode argument is replaced: it becomes true only
	 * when the photo's height/width exceeds the screen's. For example, a 1000x3000 photo (ratio 3)
	 * on a 1080x2400 screen (2.22) fills.
	 */
	protected void computeBaseMatrix(RotatedDrawable rotatedDrawable, Matrix matrix, boolean fitMode) {
		Configuration config = getContext().getResources().getConfiguration();

		float viewWidth = getWidth();
		float viewHeight = getHeight();

		float drawableWidth = rotatedDrawable.getRotatedWidth();
		float drawableHeight = rotatedDrawable.getRotatedHeight();
		if (matrix != null) {
			matrix.reset();
		}

		float widthScale;
		float heightScale;
		float scale;

		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			fitMode = false;
			float aspectRatio = (float) DeviceUtils.getScreenHeight()
					/ (float) DeviceUtils.getScreenWidth();
			float photoAspectRatio = (float) rotatedDrawable.getRotatedHeight()
					/ (float) rotatedDrawable.getRotatedWidth();
			if (photoAspectRatio > aspectRatio) {
				fitMode = true;
			}
		}

		scale = computeScale(viewWidth, viewHeight, drawableWidth, drawableHeight, fitMode);

		float scaleHeight = drawableHeight * scale;

		float heightLeft = viewHeight - scaleHeight;

		// Centres vertically by default. With a bottom margin the offset adds half of (viewHeight
		// - viewWidth) minus the margin. For a 1080x1920 view, 1080 of scaled height and margin
		// 200: 420 + (420 - 200) = 640.
		float heightSize = heightLeft / 2;
		if (bitmapBaseBottomMargin > 0) {
			heightSize = (heightLeft / 2) + ((int) (viewHeight - viewWidth) / 2 - bitmapBaseBottomMargin);
		}

		// In portrait, crop mode recomputes the scale without the 3x cap from computeScale.
		if (cropSize != 0) {
			// 裁剪模式
			boolean smallCrop = cropSize < viewWidth;
			if (cropSize > viewWidth) {
				smallCrop = true;
			} else if (cropSize == viewWidth) {
				smallCrop = false;
			} else {
				smallCrop = false;
			}
			if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
				widthScale = viewWidth / drawableWidth;
				heightScale = viewHeight / drawableHeight;

				if (fitMode) {
					scale = Math.max(widthScale, heightScale);
				} else {
					scale = Math.min(widthScale, heightScale);
				}

			}
			scaleHeight = drawableHeight * scale;
			if (scaleHeight >= viewHeight) {
				heightSize = 0;
			} else {
				heightSize = (viewHeight - scaleHeight) / 2;
			}

			if (animated && heightSize != 0) {
				heightSize = (viewHeight - scaleHeight) / 2;
			}
		}

		// Recorded even when matrix is null, which is why applyCropMatrix still calls this method.
		fitScale = scale;
		if (matrix != null) {
			// Rotation comes first so the scale and the centring use the rotated dimensions.
			matrix.postConcat(rotatedDrawable.getRotationMatrix());
			matrix.postScale(scale, scale);
			matrix.postTranslate(((viewWidth - drawableWidth * scale) / 2), heightSize);
		}
	}

	/**
	 * zoom = editWidth / view width converts view pixels to output pixels. The source bitmap is
	 * drawn scaled by scale*zoom into a bitmap, and an editWidth x editHeight window is cut from
	 * the absolute translation, clamped to the edges. With a 1080-wide view and editWidth 540,
	 * zoom is 0.5, and a translation of -200 starts the window at 100. When recycle is true, the
	 * view's bitmap is recycled after drawing.
	 */
	public Bitmap getCroppedBitmap(boolean recycle) {
		if (drawableHolder != null && drawableHolder.getDrawable() instanceof BitmapDrawable) {
			if (isBelowMinScale()) {
				return null;
			}
			Bitmap originBitmap = ((BitmapDrawable) drawableHolder.getDrawable()).getBitmap();
			Matrix currentMatrix = getImageViewMatrix();
			float x = getMatrixValue(currentMatrix, Matrix.MTRANS_X);
			float y = getMatrixValue(currentMatrix, Matrix.MTRANS_Y);
			float realWidth = this.getWidth();

			float scale = getMatrixValue(currentMatrix, Matrix.MSCALE_X);

			float resultWidth = drawableHolder.getRotatedWidth() * scale;
			float resultHeight = drawableHolder.getRotatedHeight() * scale;

			float cropWidth = editWidth;
			float cropHeight = editHeight;

			float zoom = cropWidth / realWidth;

			x = x * zoom;
			y = y * zoom;

			resultWidth = resultWidth * zoom;
			resultHeight = resultHeight * zoom;
			int resultX = 0;
			int resultY = 0;
			Bitmap resizeBitmap = Bitmap.createBitmap((int) resultWidth, (int) resultHeight,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(resizeBitmap);
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
					| Paint.FILTER_BITMAP_FLAG));
			Matrix matrix = new Matrix();
			matrix.postScale(scale * zoom, scale * zoom);
			canvas.drawBitmap(originBitmap, matrix, null);
			if (recycle) {
				drawableHolder.recycleBitmaps();
				originBitmap.recycle();
			}
			int val = resizeBitmap.getWidth();
			int val2 = resizeBitmap.getHeight();
			// The translation is non-positive when the image covers the view's left/top edge, so
			// its absolute value is the window offset.
			resultX = (int) Math.abs(x);
			resultY = (int) Math.abs(y);
			// 裁剪区域超出缩放图时截到边缘
			Bitmap cropedBitmap = Bitmap.createBitmap(resizeBitmap, resultX, resultY,
					(resultX + (int) cropWidth > val) ? val - resultX : (int) cropWidth,
					(resultY + (int) cropHeight > val2) ? val2 - resultY : (int) cropHeight);
			resizeBitmap.recycle();
			return cropedBitmap;
		} else {
			return null;
		}
	}

	/**
	 * Each ratio is capped at 3, so small images upscale at most 3x. fitMode takes the larger
	 * ratio (fill), otherwise the smaller (whole image visible). A 1080x1920 view and a 540x540
	 * image give 2 and 3 (capped from 3.56): fill 3, otherwise 2.
	 */
	protected float computeScale(float viewWidth, float viewHeight, float drawableWidth,
			float drawableHeight, boolean fitMode) {
		float widthScale;
		float heightScale;
		float scale;
		widthScale = Math.min(viewWidth / drawableWidth, 3.0f);
		heightScale = Math.min(viewHeight / drawableHeight, 3.0f);

		if (fitMode) {
			scale = Math.max(widthScale, heightScale);
		} else {
			scale = Math.min(widthScale, heightScale);
		}
		return scale;
	}

	/**
	 * Progress runs over 300 ms through the decelerate curve and is inverted for enter, so enter
	 * moves from originalRect to the image and exit moves the other way. When progress reaches 1
	 * the state becomes COMPLETE. Each frame invalidates to request the next.
	 */
	private void drawAnimationFrame(Canvas canvas, boolean isEnter) {
		float currentTime = (SystemClock.uptimeMillis() - animationStartTime);

		float elapsed = currentTime / 300f;

		if (elapsed >= 1) {
			animationState = STATE_ANIMATION_COMPLETE;
		}

		{

			elapsed = Math.min(elapsed, 1f);
		}

		elapsed = interpolator.getInterpolation(elapsed);

		if (isEnter) {
			elapsed = 1.0f - elapsed;
		}

		RectF imageRectf = getBitmapRectf();
		int[] location = new int[2];
		getLocationOnScreen(location);
		int originHeight = originalRect[3] - originalRect[1];

		// When the source height equals ImageDownloader.defaultMaxSize, both axes scale by the
		// width ratio and the clip's bottom edge rises with progress. Otherwise each axis scales
		// by its own ratio.
		boolean topBottomAnim = originHeight == ImageDownloader.defaultMaxSize;

		RectF drawRectf = new RectF(imageRectf.left + location[0], imageRectf.top + location[1],
				imageRectf.right + location[0], imageRectf.bottom + location[1]);
		float scaleWidth = (float) (originalRect[2] - originalRect[0])
				/ (int) (drawRectf.right - drawRectf.left);
		float scaleHeight = (float) (originHeight) / (int) (drawRectf.bottom - drawRectf.top);

		canvas.save();

		if (topBottomAnim) {
			float translateX = (originalRect[0] - location[0] - (drawRectf.left - location[0])
					* scaleWidth)
					* elapsed;
			float translateY = (originalRect[1] - location[1] - (drawRectf.top - location[1])
					* scaleWidth)
					* elapsed;

			canvas.translate(translateX, translateY);
			// Goes from 1 at progress 0 to scaleWidth at 1: with scaleWidth 0.5 and progress 0.5
			// it is 0.75.
			float scale = 1 - (1 - scaleWidth) * elapsed;
			canvas.scale(scale, scale);

			canvas.clipRect(drawRectf.left - location[0], drawRectf.top - location[1],
					drawRectf.right - location[0], drawRectf.bottom - location[1]
							- elapsed
							* (drawRectf.bottom - drawRectf.top - (drawRectf.right - drawRectf.left)
									/ scaleWidth));
		} else {
			float translateX = (originalRect[0] - location[0] - (drawRectf.left - location[0])
					* scaleWidth)
					* elapsed;
			float translateY = (originalRect[1] - location[1] - (drawRectf.top - location[1])
					* scaleHeight)
					* elapsed;

			canvas.translate(translateX, translateY);
			canvas.scale(1 - (1 - scaleWidth) * elapsed, 1 - (1 - scaleHeight) * elapsed);
		}
		if (drawableHolder.getDrawable() != null) {
			Bitmap bitmap = drawableHolder.getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				// The bitmap is drawn straight into its mapped rectangle, so the canvas transform
				// carries only the transition.
				canvas.drawBitmap(bitmap, null, getBitmapRectf(), null);
			}
		}
		canvas.restore();

		this.invalidate();
	}

	private void initialize() {
		interpolator = new DecelerateInterpolator();
		animationState = STATE_ANIMATION_COMPLETE;

		setScaleType(ImageView.ScaleType.MATRIX);
	}

	/**
	 * Enter, exit, frame animation and normal drawing are checked in that order. When an image
	 * exists but originalRect is null, a transition jumps straight to COMPLETE. The first enter
	 * frame draws nothing; the first exit frame draws the image once.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (enterAnimation) {
			Log.v("ImageViewTouchBase", "enterAnimation:" + animationState);
			if (animationState == STATE_ANIMATION_INIT) {
				// 初始化动画
				if (originalRect == null && drawableHolder.getDrawable() != null) {
					animationState = STATE_ANIMATION_COMPLETE;
					super.onDraw(canvas);
					return;
				}
				if (listener != null) {
					listener.onEnterStart();
				}
				this.animationStartTime = SystemClock.uptimeMillis();
				animationState = STATE_ANIMATION_STARTED;
				invalidate();
				return;
			} else if (animationState == STATE_ANIMATION_STARTED) {
				// 开始
				drawAnimationFrame(canvas, true);
				return;
			} else if (animationState == STATE_ANIMATION_COMPLETE) {
				enterAnimation = false;
				if (listener != null) {
					listener.onEnterEnd();
				}
			}
		}
		if (exitAnimation) {
			Log.v("ImageViewTouchBase", "exitAnimation:" + animationState);
			if (animationState == STATE_ANIMATION_INIT) {

				if (originalRect == null && drawableHolder.getDrawable() != null) {
					animationState = STATE_ANIMATION_COMPLETE;
					super.onDraw(canvas);
					return;
				}
				// 初始化动画
				if (listener != null) {
					listener.onExitStart();
				}
				this.animationStartTime = SystemClock.uptimeMillis();
				animationState = STATE_ANIMATION_STARTED;
				super.onDraw(canvas);
				invalidate();
				return;
			} else if (animationState == STATE_ANIMATION_STARTED) {
				// 开始
				drawAnimationFrame(canvas, false);
				return;
			} else if (animationState == STATE_ANIMATION_COMPLETE) {
				if (listener != null) {
					listener.onExitEnd();
				}
				// While exitAnimation stays set, every draw returns here without drawing and calls
				// onExitEnd again.
				return;
			}
		}
		// INIT with looping starts loading; STARTED keeps invalidating to poll for completion.
		// When looping, each draw advances at most one frame once the current delay has passed.
		// frameTime moves by the delay rather than to the current time, so frames keep their
		// schedule.
		if (animated) {
			if (loadState == LOAD_STATE_INIT && looping) {
				startLoading();
				invalidate();
			} else if (loadState == LOAD_STATE_STARTED) {
				invalidate();
				// Just wait for completion.
			} else if (loadState == LOAD_STATE_COMPLETE && animationType == 2) {
				if (looping) {
					long time = System.currentTimeMillis();
					synchronized (frameLock) {
						long delay = frameCache.getDelay(frameIndex);
						if ((frameTime + delay) < time) {
							frameTime += delay;
							advanceFrame();
						}
						if (frameCache.getFrame(frameIndex) != null
								&& !frameCache.getFrame(frameIndex).isRecycled()) {
							setImageBitmap(frameCache.getFrame(frameIndex));
						}
						invalidate();
					}
				} else {
					synchronized (frameLock) {
						if (frameCache != null && frameCache.getFrame(frameIndex) != null
								&& !frameCache.getFrame(frameIndex).isRecycled()) {
							setImageBitmap(frameCache.getFrame(frameIndex));
						}
					}
				}
			}
		}
		// Antialiasing and bitmap filtering smooth the scaled image.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG));
		super.onDraw(canvas);
	}

	/**
	 * Records the size that computeMaxScale uses, runs any deferred setImageHolder, then refits
	 * bitmap drawables so a resize keeps the placement.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		viewWidth = right - left;
		viewHeight = bottom - top;
		if (pendingLayoutTask != null) {
			Runnable r = pendingLayoutTask;
			pendingLayoutTask = null;
			r.run();
		}

		if (drawableHolder.getDrawable() instanceof BitmapDrawable) {
			applyCropMatrix(drawableHolder, baseMatrix, fitMode);
			setImageMatrix(getImageViewMatrix());
		}
	}

	public void setBitmapBaseBottomMargin(int bitmapBaseBottomMargin) {
		this.bitmapBaseBottomMargin = bitmapBaseBottomMargin;
	}

	public void setEditHeight(int editHeight) {
		this.editHeight = editHeight;
	}

	public void setEditWidth(int editWidth) {
		this.editWidth = editWidth;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		applyDrawable(drawable, 0);
	}

	public void setLastCropMatrix(float[] lastCropMatrix) {
		this.lastCropMatrix = lastCropMatrix;
		supportMatrix.reset();
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void setMinEditHeight(int minEditHeight) {
		this.minEditHeight = minEditHeight;
	}

	public void setMinEditWidth(int minEditWidth) {
		this.minEditWidth = minEditWidth;
	}

	public void setOriginalRect(int[] originalRect) {
		this.originalRect = originalRect;
	}

	public void setRecycler(DrawableRecycler recycler) {
		this.recycler = recycler;
	}

	/**
	 * Frames are released and loadState is set to STARTED before any decoding, so onDraw does not
	 * start a second load.
	 */
	private void startLoading() {
		releaseFrameCache();
		frameIndex = 0;
		loadState = LOAD_STATE_STARTED;
		if (pendingFrameCache == null) {
			// No preloaded cache, decode the file on a background thread
			loadThread = new Thread() {
				@Override
				public void run() {
					synchronized (frameLock) {
						// Decoding runs under frameLock. A missing file is only logged, and the
						// size/error check then yields type 1. onLoad is called on this background
						// thread, and postInvalidate is used because the thread is not the UI
						// thread.
						pendingFrameCache = new FrameDecoder();
						frameCache = pendingFrameCache;

						try {
							if (imageFile != null) {
								frameCache.read(new FileInputStream(imageFile));
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}

						if (frameCache.width == 0 || frameCache.height == 0 || frameCache.hasError()) {
							animationType = 1;
						} else {
							animationType = 2;
						}
						postInvalidate();
						frameTime = System.currentTimeMillis();
						loadState = LOAD_STATE_COMPLETE;

						if (listener != null) {
							listener.onLoad(loadId);
						}
					}
				}
			};
			loadThread.start();
		} else {
			// Using preloaded cache
			synchronized (frameLock) {
				frameCache = pendingFrameCache;
				pendingFrameCache = null;
				if (frameCache.width == 0 || frameCache.height == 0 || frameCache.hasError()) {
					animationType = 1;
				} else {
					animationType = 2;
				}
				postInvalidate();
				frameTime = System.currentTimeMillis();
				loadState = LOAD_STATE_COMPLETE;
				if (listener != null) {
					listener.onLoad(loadId);
				}
			}
		}
	}

	/**
	 * Precondition: the current drawable must be a BitmapDrawable, otherwise the cast throws.
	 */
	public void recycleBitmap() {
		Bitmap bitmap = ((BitmapDrawable) drawableHolder.getDrawable()).getBitmap();
		drawableHolder.recycleBitmaps();
		bitmap.recycle();
	}

	/**
	 * Reads through the shared scratch array.
	 */
	protected float getMatrixValue(Matrix matrix, int valueIndex) {
		matrix.getValues(matrixValues);
		return matrixValues[valueIndex];
	}

	protected float getMatrixScaleX(Matrix matrix) {
		return getMatrixValue(matrix, Matrix.MSCALE_X);
	}

	/**
	 * 延迟布局引起的问题
	 */
	public void setImageHolder(final RotatedDrawable bitmapHolder, final boolean resetSupportMatrix,
			final boolean fitMode) {
		// Before the view has a width, the call is stored and replayed by onLayout with the same
		// arguments; a later call replaces an earlier pending one.
		this.fitMode = fitMode;
		if (getWidth() <= 0) {
			pendingLayoutTask = new Runnable() {
				public void run() {
					ImageViewTouchBase.this.setImageHolder(bitmapHolder, resetSupportMatrix, fitMode);
				}
			};
			return;
		}

		if (bitmapHolder.getDrawable() != null) {
			applyCropMatrix(bitmapHolder, baseMatrix, fitMode);
			applyDrawable(bitmapHolder.getDrawable(), bitmapHolder.getRotation());
		} else {
			baseMatrix.reset();
			setImageDrawable(null);
		}
		if (resetSupportMatrix) {
			supportMatrix.reset();
		}
		setImageMatrix(getImageViewMatrix());
		// The limits are computed after the base matrix because computeMinScale reads the fitScale
		// it sets.
		maxScale = computeMaxScale();
		minScale = computeMinScale();
	}

	/**
	 * Sets the drawable on the ImageView with dithering, then records it and its rotation in
	 * drawableHolder.
	 */
	private void applyDrawable(Drawable drawable, int rotation) {
		if (drawable instanceof AnimationDrawable) {
			super.setImageDrawable((AnimationDrawable) drawable);
		} else {
			super.setImageDrawable(drawable);
		}
		Drawable toDrawable = getDrawable();
		if (toDrawable != null) {
			toDrawable.setDither(true);
		}
		Drawable fromDrawable = drawableHolder.getDrawable();

		drawableHolder.setDrawable(drawable);
		drawableHolder.setRotation(rotation);

		// The previous drawable goes to the recycler only if it differs from the new one and a
		// recycler is set.
		if (fromDrawable != null && fromDrawable != drawable && recycler != null) {
			recycler.recycleDrawable(fromDrawable);
		}
	}

	/**
	 * lastCropMatrix holds nine values in Matrix.setValues order; when it is present it replaces
	 * the computed placement.
	 */
	protected void applyCropMatrix(RotatedDrawable bitmapHolder, Matrix baseMatrix, boolean fitMode) {
		if (lastCropMatrix == null) {
			computeBaseMatrix(bitmapHolder, baseMatrix, fitMode);
		} else {
			// Runs only to refresh fitScale; the saved values then become baseMatrix.
			computeBaseMatrix(bitmapHolder, null, fitMode);
			this.baseMatrix.reset();
			this.baseMatrix.setValues(lastCropMatrix);
		}
	}

	/**
	 * Sets a new image to be displayed on the ImageView.
	 * 
	 * @param drawable
	 *            The new drawable
	 * @param resetSupportMatrix
	 *            If true the current supportMatrix will be reset on the new
	 *            image. The supportMatrix is the matrix where the user can
	 *            pan/zoom the bitmap
	 */
	public void setDrawable(final Drawable drawable, final boolean resetSupportMatrix,
			final boolean fitMode) {
		setImageHolder(new RotatedDrawable(drawable), resetSupportMatrix, fitMode);
	}

	/**
	 * Only the upper limit is enforced. The support matrix scales by target/current about the
	 * centre point, so going from 2 to 3 posts a 1.5 scale, and the result is then recentred.
	 */
	public void zoomTo(float scale, float centerX, float centerY) {
		if (scale > maxScale) {
			scale = maxScale;
		}
		float oldScale = getScale();
		float deltaScale = scale / oldScale;

		supportMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
		float[] s = new float[9];
		supportMatrix.getValues(s);
		setImageMatrix(getImageViewMatrix());
		centerImage(true, true);
	}

	/**
	 * The scale changes linearly per millisecond and the task reposts itself until the duration
	 * has passed. The last tick uses exactly the duration, so it lands on the target: 1 to 2 over
	 * 300 ms is 1.5 at 150 ms.
	 */
	protected void animateZoomTo(float scale, final float centerX, final float centerY, float duration) {
		float d = (scale - getScale()) / duration;
		final float startScale = getScale();
		final long startTime = System.currentTimeMillis();
		handler.post(new Runnable() {
			public void run() {
				long now = System.currentTimeMillis();
				float currentMs = Math.min(duration, now - startTime);
				float target = startScale + (d * currentMs);

				zoomTo(target, centerX, centerY);
				if (currentMs < duration) {
					handler.post(this);
				}
			}
		});
	}

	/**
	 * Maps the bitmap's own bounds through the view matrix. Vertically it centres a short image or
	 * closes a gap at the top or bottom. In a 1000-tall view, a rect from 50 to 1450 gives deltaY
	 * -50.
	 */
	protected void centerImage(boolean animate, boolean vertical) {
		if (drawableHolder.getDrawable() == null) {
			return;
		}

		float deltaX = 0;
		float deltaY = 0;

		Matrix m = getImageViewMatrix();

		Drawable drawable = drawableHolder.getDrawable();

		Bitmap bitmap = null;
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else if (drawable instanceof AnimationDrawable) {
			AnimationDrawable ad = (AnimationDrawable) drawable;
			if (ad.getNumberOfFrames() > 0) {
				bitmap = ((BitmapDrawable) ad.getFrame(0)).getBitmap();
			}
		}

		if (bitmap == null) {
			return;
		}

		// Uses the bitmap's unrotated width and height.
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		m.mapRect(rect);
		float height = rect.height();
		float width = rect.width();

		float viewHeight = getHeight();

		if (vertical) {
			if (height < viewHeight) {
				deltaY = ((viewHeight - height) / 2) - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < viewHeight) {
				deltaY = getHeight() - rect.bottom;
			}
		}

		// Horizontal centering
		if (animate) {
			// Horizontal correction happens only when animate is true.
			float viewWidth = getWidth();
			if (width < viewWidth) {
				deltaX = ((viewWidth - width) / 2) - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < viewWidth) {
				deltaX = viewWidth - rect.right;
			}
		}

		translate(deltaX, deltaY);
		setImageMatrix(getImageViewMatrix());
	}

	public void zoomToCenter(float scale) {
		float width = getWidth() / 2f;
		float height = getHeight() / 2f;
		animateZoomTo(scale, width, height, 300);
	}

	protected void panBy(float x, float y) {
		translate(x, y);
		setImageMatrix(getImageViewMatrix());
	}

	protected void translate(float x, float y) {
		supportMatrix.postTranslate(x, y);
	}

	static public interface AnimationEndListener {
		public void onAnimationEnd();
	}

	private static final long ZOOM_DURATION = 300;

	/**
	 * Pans by extraZoom times the offset from (x, y) to the view centre, then zooms about that
	 * centre.
	 */
	public void panAndZoom(float newSize, float x, float y, float extraZoom) {
		float cx = getWidth();
		float cy = getHeight();
		cx = cx / 2f;
		cy = cy / 2f;

		panBy((cx - x) * extraZoom, (cy - y) * extraZoom);
		zoomTo(newSize, cx, cy);
	}

	/**
	 * Targets one third of maxScale.
	 */
	public void zoomIn(float centerX, float centerY, AnimationEndListener listener) {
		float maxZoomScale = maxScale / 3f;
		animateZoom(maxZoomScale, centerX, centerY, ZOOM_DURATION, listener);
	}

	protected void animateZoom(float scale, final float centerX, final float centerY, float duration,
			final AnimationEndListener onEnd) {
		float d = (scale - getScale()) / duration;
		final float startScale = getScale();
		final long startTime = System.currentTimeMillis();
		handler.post(new Runnable() {
			public void run() {
				long now = System.currentTimeMillis();
				float currentMs = Math.min(duration, now - startTime);
				// Each tick passes the scale change so far, relative to the target, as extraZoom.
				// onEnd runs after the final tick.
				panAndZoom(startScale + d * currentMs, centerX, centerY, d * currentMs / scale);
				if (currentMs < duration) {
					handler.post(this);
				} else if (onEnd != null) {
					onEnd.onAnimationEnd();
				}
			}
		});
	}

	/**
	 * Recycles and clears under frameLock. onDraw's non-looping branch checks for null afterwards.
	 */
	public void releaseFrameCache() {
		synchronized (frameLock) {
			if (frameCache != null) {
				frameCache.recycle();
				frameCache = null;
			}
		}
	}

	static public interface DrawableRecycler {
		public void recycleDrawable(Drawable drawable);
	}

	static public interface Listener {
		public void onEnterEnd();

		public void onEnterStart();

		public void onExitEnd();

		public void onExitStart();

		public void onLoad(int id);
	}

}
