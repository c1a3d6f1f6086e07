/*
 * Layout that hosts crop editing: a background image plus a container holding the touch image
 * view, a grid image and a guide overlay. The constructor picks a ProductHelper by product type
 * and waits for the first pre-draw, when the size is known. It then runs computeLayout to derive
 * scale, margins and paddings from the ratios and base size, then helper.reset to add the
 * background and edit area, then helper.loadImage. Touches go to the touch view, whose finger
 * callbacks toggle the grid and guide lines and set cropDone. Most getters and setters forward to
 * touchView, so they work only after that first layout.
 */
package com.quarorix.in.view.y;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.resources.DrawableRes;
import app.crop.ImageViewTouch;
import app.crop.RotateZoomView;

import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.view.CropGuideView;

public class CropEditView extends RelativeLayout {
	/**
	 * Both flags are set by helpers and read in the finger callback; the grid follows
	 * borderEnabled, the guide lines follow lineEnabled.
	 */
	private boolean borderEnabled = true;
	private boolean lineEnabled = true;
	/**
	 * Index order is left, top, right, bottom, matching setMargins.
	 */
	protected int[] editPadding, editMargin;
	protected int bgImgWidth, bgImgHeight;
	private Bitmap bgBitmap;
	/**
	 * containerParams holds the plain edit-area margins and editParams the same area shifted down;
	 * setTshirtParams picks one.
	 */
	public RelativeLayout.LayoutParams containerParams;
	public RelativeLayout.LayoutParams editParams;

	ImageViewTouch touchView;
	RelativeLayout container;
	CropGuideView lineOverlay;
	ImageView gridImage;
	ImageView bgView;
	private int baseWidth, baseHeight;
	/**
	 * Four paddings in base units, turned into pixels by multiplying with scale.
	 */
	private int[] paddingRatios;
	private float topRatio, widthRatio, heightRatio;
	ProductHelper helper;

	private boolean cropDone;
	/**
	 * Pixels per base unit, set by computeLayout.
	 */
	float scale;

	public CropEditView(Context context, ProductHelper.ProductType productType,
			final QuarorixGalleryItem data, Bitmap _bgBitmap, int _baseHeight,
			int _baseWidh, int[] _paddingRatios, float _topRatio,
			float _widthRatio, float _heightRatio) {
		super(context);
		baseWidth = _baseWidh;
		baseHeight = _baseHeight;
		paddingRatios = _paddingRatios;
		topRatio = _topRatio;
		widthRatio = _widthRatio;
		heightRatio = _heightRatio;
		bgBitmap = _bgBitmap;
		helper = createHelper(productType, data);
		bgView = new ImageView(getContext());

		// 控件尺寸确定后计算布局并加载图片
		getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						// Removing the listener makes the setup run once; returning false skips
						// this frame so the new layout is drawn instead.
						getViewTreeObserver().removeOnPreDrawListener(this);
						// The cast inside updateLayoutSize requires the parent to have given
						// RelativeLayout.LayoutParams.
						updateLayoutSize(getWidth(), getHeight());
						computeLayout(getMeasuredHeight(),
								getMeasuredWidth());
						helper.reset();
						helper.loadImage();
						return false;
					}
				});
	}

	protected void onReady() {
	}

	void addBgView() {
		// Size and margins come from computeLayout, which must run first.
		LayoutParams p = new RelativeLayout.LayoutParams(bgImgWidth,
				bgImgHeight);
		p.setMargins(editMargin[0], editMargin[1], editMargin[2],
				editMargin[3]);

		bgView.setImageBitmap(bgBitmap);
		bgView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(bgView, p);
	}

	void layoutEditArea() {
		getWidth();
		// Each inset adds margin and padding, e.g. a 40 px margin plus 10 px padding gives 50 px.
		int paddingLeft = editMargin[0] + editPadding[0];
		int paddingRight = editMargin[2] + editPadding[2];
		int paddingTop = editMargin[1] + editPadding[1];
		int paddingBottom = editMargin[3] + editPadding[3];
		setupTouchView(paddingLeft, paddingTop, paddingRight, paddingBottom);

		// T恤模式下编辑区域的布局参数，整体下移
		int delt = (int) (87 * scale);
		editParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		editParams.setMargins(paddingLeft, paddingTop + delt, paddingRight,
				paddingBottom - delt);
	}

	public boolean isCropValid() {
		return helper.cancelTask();
	}

	public boolean isCropDone() {
		return cropDone;
	}

	public Bitmap getBgBitmap() {
		return bgBitmap;
	}

	public int getBgImgHeight() {
		return bgImgHeight;
	}

	public int getBgImgWidth() {
		return bgImgWidth;
	}

	public Bitmap getBitmap() {
		return ((BitmapDrawable) touchView.getBitmap()).getBitmap();
	}

	public Matrix getDisplayMatrix() {
		return touchView.getImageViewMatrix();
	}

	public int getEditHeight() {
		// Background height minus top and bottom padding.
		return bgImgHeight - editPadding[1] - editPadding[3];
	}

	public int getEditImageHeight() {
		return touchView.getHeight();
	}

	public int getEditImageWidth() {
		return touchView.getWidth();
	}

	public int getEditPaddingLeft() {
		return editPadding[0];
	}

	public int getEditPaddingTop() {
		return editPadding[1];
	}

	public int getEditWidth() {
		return bgImgWidth - editPadding[0] - editPadding[2];
	}

	public float[] getMatrixValue() {
		float[] values = new float[9];
		getDisplayMatrix().getValues(values);
		return values;
	}

	public Matrix getRawDisplayMatrix() {
		// Only a RotateZoomView has a raw matrix; any other renderer gets a NullPointerException.
		if (touchView instanceof RotateZoomView)
			return ((RotateZoomView) touchView).getRawImageViewMatrix();
		else
			throw new NullPointerException("null");
	}

	public ImageViewTouch getTouchView() {
		return this.touchView;
	}

	public void reset() {
		touchView.resetZoom();
	}

	public void clearCropMatrix() {
		setLastCropMatrix(null);
	}

	protected void onLayoutChanged() {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch on this layout goes to the touch view, whose return value decides
		// consumption.
		return touchView.onTouch(this, event);
	}

	public void setBgResource(int resId) {
		bgView.setImageResource(resId);
	}

	public void setBorderEnable(boolean isEnable) {
		borderEnabled = isEnable;
	}

	public void setDisplayMatrix(Matrix matrix) {
		touchView.setImageMatrix(matrix);
	}

	public void setLastCropMatrix(float[] cropMatrix) {
		touchView.setLastCropMatrix(cropMatrix);
	}

	public void setLineEnable(boolean isEnable) {
		lineEnabled = isEnable;
	}

	public void setLomoHeight(int editHeight) {
		touchView.setEditHeight(editHeight);
	}

	public void setLomoWidth(int editWidth) {
		touchView.setEditWidth(editWidth);
	}

	public void setMinLomoHeight(int minHeight) {
		touchView.setMinEditHeight(minHeight);
	}

	public void setMinLomoWidth(int minWidth) {
		touchView.setMinEditWidth(minWidth);
	}

	public void setMinZoom(float zoom) {
		touchView.minScale = zoom;
	}

	public void setTshirtParams(int direction) {
		// 0 picks the unshifted container params, any other value the shifted ones; both come from
		// layoutEditArea and are null before it runs.
		if (direction == 0)
			container.setLayoutParams(containerParams);
		else
			container.setLayoutParams(editParams);
	}

	/**
	 * 计算布局
	 */
	public void computeLayout(int height, int width) {
		// The width ratio is applied to the height and the height ratio to the width: height 1000
		// with widthRatio 0.6 gives vWidth 600.
		int vWidth = (int) (widthRatio * height);
		int vHeight = (int) (width * heightRatio);
		// 计算比例尺
		scale = Math.min((float) vWidth / baseWidth, (float) vHeight / baseHeight);
		bgImgWidth = (int) (baseHeight * scale);
		bgImgHeight = (int) (baseWidth * scale);
		editMargin = new int[4];
		// Equal left and right margins center the background horizontally.
		editMargin[0] = editMargin[2] = (getWidth() - bgImgWidth) / 2;
		editMargin[1] = (int) (height * topRatio);
		// The bottom margin takes whatever height remains below the top margin and the background.
		editMargin[3] = getHeight() - bgImgHeight - editMargin[1];
		editPadding = new int[4];
		for (int i = 0; i < 4; i++)
			editPadding[i] = (int) (paddingRatios[i] * scale);
	}

	protected void updateLayoutSize(int w, int h) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this
				.getLayoutParams();
		params.width = w;
		params.height = h;
		this.setLayoutParams(params);
	}

	private ProductHelper createHelper(ProductHelper.ProductType productType,
			QuarorixGalleryItem data) {
		// Tshirt, Pshell and Calendar each get their own helper; any other type falls out of the
		// switch to the exception below.
		switch (productType) {
		case Tshirt:
			return new TshirtHelper(this, data);
		case Pshell:
			return new PshellCropHelper(this, data);
		case Calendar:
			return new CalendarCropHelper(this, data);
		}
		throw new NullPointerException("no match helper");
	}

	public void startProcess(ProductHelper.ProcessCallback callback, Object... args) {
		helper.startProcess(callback, args);
	}

	private void setupTouchView(int paddingLeft, int paddingTop,
			int paddingRight, int paddingBottom) {
		container = new RelativeLayout(getContext());
		containerParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		containerParams.setMargins(paddingLeft, paddingTop, paddingRight,
				paddingBottom);
		container.setLayoutParams(containerParams);
		// The helper decides the renderer class; it is added first, so the grid and guide overlay
		// draw above it.
		touchView = helper.createRenderer(getContext());

		LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		touchView.setEnableRotate(true);

		touchView.setOnFingerDownLisener(new ImageViewTouch.FingerDownListener() {

			@Override
			public void onFingerStateChanged(boolean fingerDown) {
				// The grid shows only while a finger is down and borders are enabled, and is
				// hidden otherwise.
				if (borderEnabled && fingerDown) {
					gridImage.setVisibility(VISIBLE);
				} else {
					gridImage.setVisibility(INVISIBLE);
				}
				if (lineEnabled) {
					lineOverlay.setShowLine(fingerDown);
				}
			}

			@Override
			public void onTransform(RectF currentSrcRect, RectF lastSrcRect) {
				if (lineEnabled) {
					lineOverlay.setRects(currentSrcRect, lastSrcRect);
				}
			}

			@Override
			public void onMotion() {
				// Any motion sets cropDone for good; nothing in this class clears it.
				cropDone = true;
				onCropDone();
			}
		});
		container.addView(touchView, params);
		gridImage = new ImageView(getContext());
		gridImage.setScaleType(ImageView.ScaleType.FIT_XY);
		gridImage.setImageDrawable(getResources().getDrawable(
				DrawableRes.lofterin_tshirt_gridview));
		gridImage.setVisibility(INVISIBLE);
		container.addView(gridImage, params);
		lineOverlay = new CropGuideView(getContext());
		container.addView(lineOverlay, params);
		addView(container);
	}

	protected void onCropDone() {
	}

	public void setImage(Drawable drawable, boolean fitToScreen,
			boolean isMessage) {
		touchView.setDrawable(drawable, fitToScreen, isMessage);
	}

	public void setCropPadding(int l, int t, int r, int b) {
		// Ignored for renderers that are not a RotateZoomView.
		if (touchView instanceof RotateZoomView) {
			((RotateZoomView) touchView).setSizes(l, t, r, b);
		}
	}

	public void setItem(QuarorixGalleryItem item) {
		this.helper.setItem(item);
	}

	protected void onBitmapLoaded(Bitmap bmp) {
	}
}
