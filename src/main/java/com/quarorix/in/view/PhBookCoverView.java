/*
 * Builds a photobook cover from stacked child views: a crop photo the user can pan and zoom, a
 * hollow mask layer, an optional layer holding a main title and an optional subtitle, a strip
 * along the bottom fold, and a cover image on top. Sizes are given as design values on a scale
 * where the full view width is 690, and are turned into pixels against the view width, which is
 * the screen width minus the left and right margins. The layout and colour setters only store
 * values, which show once refreshLayout rebuilds the titles and updates the other layers. A touch
 * released near a title becomes one click on the title listener, and other touches go to the
 * children and then to the crop photo.
 */
package com.quarorix.in.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quarorix.in.entity.PhbcTemplate;
import com.quarorix.in.util.DeviceUtils;

import app.resources.ColorRes;
import app.resources.DrawableRes;
import app.resources.StyleableRes;
import app.album.ui.PhotobookCoverController;
import app.crop.CropImageView2;
import app.crop.ImageViewTouch;

import java.lang.reflect.Field;

/**
 * 画册封面View
 */
public class PhBookCoverView extends RelativeLayout {

	/**
	 * Read only from XML attributes; when false, addTitlesLayer builds nothing and titlesLayer and
	 * the title views stay null.
	 */
	private boolean showTitles;
	private boolean isShowSubTitle; // 是否显示副标题,默认不显示
	private boolean enableHollow; // 是否支持mask

	// Sizes
	private int marginLeft; // 画册左边的padding
	private int marginRight; // 画册右边的padding

	/**
	 * Set in initSizes and used as the base for every design-to-pixel conversion, so it must be
	 * computed before any scaled setter runs.
	 */
	private int viewWidth; // 画册宽
	private int viewHeight; // 画册高
	/**
	 * For example, a 1080 px wide view gives 1080 * 45 / 690 = 70 px.
	 */
	private int foldBottomHeightPx; // 底部厚度，即折页区域高度

	private int photoAreaWidthPx; // 照片显示区域宽
	private int photoAreaHeightPx; // 照片显示区域高
	/**
	 * Design value (690 = full view width) kept beside its pixel twin so initSizes can convert it
	 * again after viewWidth is known.
	 */
	private int photoAreaWidth;
	private int photoAreaHeight;
	private boolean isPhotoAreaCenter; // 照片区域是否居中，否则居上

	/**
	 * Design width of the hollow, passed to the mask as the fraction hollowWidth / 690, for
	 * example 600 becomes about 0.87.
	 */
	private int hollowWidth; // 镂空框宽

	// 标题所在的框的区域，仅UI
	private int titlesAreaHeightPx;
	private int titlesAreaWidthPx;
	private int titlesAreaTopPx;
	private int titlesAreaHeight;
	private int titlesAreaWidth;
	private int titlesAreaY;

	// 标题间距,x对应的UI整图690
	private int titlesPaddingPx; // 标题框的内边距
	private int titlesFramePadding; // 标题所在区域与画册内部边框之间的距离
	private int titlesPaddingLR;
	private int titlesGapPx; // main,sub标题间距
	private int titlesGap;

	private CropImageView2 touchImageView; // touch image
	private HollowMaskView hollowView; // hollow layer
	private ImageView foldCoverView; // fold cover view

	/**
	 * Passed straight to the hollow mask and compared with its current type to decide whether the
	 * mask needs an update.
	 */
	private int hollowType = 0;

	// bg resid
	private int foldCoverResId;

	// color
	private int photoAreaBgColor; // bg color of photo area
	private int titlesAreaBgColor; // bg of titles area
	private int titlesAreaBgResId; // bg resid of titles area

	private int mainTitleTextSize; // textsize of main title
	private int mainTitleTextSizePx; // textsize px
	private int mainTitleTextColor; // textcolor of main title
	private int mainTitleWingsSize; // size of the "-" wings of main title
	private int mainTitleWingsSizePx; // px value
	private int mainTitleWingsMargin; // margin of wings for main title bar, which between wings and text
	private int mainTitleWingsMarginPx; // px value
	private int mainTitleWingsColor;

	private int subTitleTextSize; // sub title text size
	private int subTitleTextSizePx;
	private int subTitleTextColor; // sub title text color
	private int subTitleWingsSize; // -
	private int subTitleWingsSizePx;
	private int subTitleWingsMargin;
	private int subTitleWingsMarginPx; // px value
	private int subTitleWingsColor;
	private int foldBottomSideColor; // color of the fold bottom side

	private int hintWingsColor; // color of the wings if the title has no content
	private String mainTitle = "main title"; // maintitle text
	private String subTitle = "sub title";
	private String mainTitleHint = "main title hint"; // main hint
	private String subTitleHint = "sub title hint";
	private int hintTextColor = 0;
	/**
	 * All four bar and edit colours start at 0, which is fully transparent, so title bars have no
	 * visible background unless setDebugColors changes them.
	 */
	private int mainTitleBarBgColor = 0; // debug only!
	private int mainTitleEditBgColor = 0;
	private int subTitleBarBgColor = 0;
	private int subTitleEditBgColor = 0;

	private RelativeLayout titlesLayer;


	private LinearLayout mainTitleBar;
	private View mainTitleLeftWing;
	private View mainTitleRightWing;
	private HintEditText mainTitleEdit;


	private LinearLayout subTitleBar;
	private View subTitleLeftWing;
	private View subTitleRightWing;
	private HintEditText subTitleEdit;

	private View foldBottomSideView;

	/**
	 * Called with a null view when a touch is released near a title, so the listener cannot rely
	 * on its argument.
	 */
	private android.view.View.OnClickListener titleClickListener;


	/**
	 * Without an attribute set, every field keeps its declared default, so showTitles is false and
	 * the photo area starts at 0 x 0 px until a template is applied.
	 */
	public PhBookCoverView(Context context) {
		super(context);
		initViews();
	}



	/**
	 * Computes the view size from the screen width, then runs every scaled setter on the stored
	 * design values so the pixel fields match the new viewWidth.
	 */
	private void initSizes() {

		viewWidth = DeviceUtils.getScreenWidth() - marginLeft - marginRight;
		// Keeps the 690:708 aspect ratio; a 1080 px width gives 708 * 1080 / 690 = 1108 px height.
		viewHeight = 708 * viewWidth / 690;

		foldBottomHeightPx = viewWidth * 45 / 690;

		// These setters both store the value and derive its pixel size, so calling them with the
		// current design value only refreshes the pixel field.
		setPhotoAreaWidth(photoAreaWidth);
		setPhotoAreaHeight(photoAreaHeight);

		setTitlesAreaHeight(titlesAreaHeight);
		setTitlesAreaWidth(titlesAreaWidth);
		setTitlesAreaY(titlesAreaY);
		setTitlesPaddingLR(titlesPaddingLR);

		setMainTitleTextSize(mainTitleTextSize);
		setSubTitleTextSize(subTitleTextSize);
		setMainTitleWingsSize(mainTitleWingsSize);
		setMainTitleWingsMargin(mainTitleWingsMargin);
		setSubTitleWingsSize(subTitleWingsSize);
		setSubTitleWingsMargin(subTitleWingsMargin);
		setTitlesGap(titlesGap);
		setTitlesAreaFramePadding(titlesFramePadding);



		// 最开始调用时，画册尺寸未初始化成功，延迟调整自身尺寸
		getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				// Removing the listener first means the size is applied only once, on the first
				// frame after the view is attached.
				PhBookCoverView.this.getViewTreeObserver().removeOnPreDrawListener(this);

				ViewGroup.LayoutParams params = PhBookCoverView.this.getLayoutParams();
				params.width = viewWidth;
				params.height = viewHeight;
				setLayoutParams(params);
				// Returning false cancels this draw pass, so the next pass runs with the new width
				// and height.
				return false;
			}
		});

	}

	// 检测尺寸是否有变化
	private boolean isPhotoSizeChanged() {
		// Allows 1 px of difference so that rounding in the integer conversion does not trigger a
		// needless relayout of the photo.
		return Math.abs(touchImageView.getWidth() - photoAreaWidthPx) > 1 || Math.abs(touchImageView.getHeight() - photoAreaHeightPx) > 1;
	}

	/**
	 * Creates the crop photo view at the pixel size of the photo area and puts it below every
	 * other child.
	 */
	private void addPhotoArea() {
		touchImageView = new CropImageView2(getContext());

		touchImageView.setBackgroundColor(photoAreaBgColor);

		LayoutParams params = new LayoutParams(photoAreaWidthPx, photoAreaHeightPx);
		// Centred in the cover, or pinned to its top edge when the photo area is not centred.
		params.addRule(isPhotoAreaCenter ? CENTER_IN_PARENT : ALIGN_PARENT_TOP);
		// Children are stacked in this order: photo at index 0, hollow mask at 1, titles at 2,
		// fold bottom side at 3 and fold cover at 4 (one lower each without titles). Later indexes
		// draw on top, so the cover image overlays everything and the photo sits underneath.
		addView(touchImageView, 0, params);
	}


	/**
	 * Resizes the existing photo view and moves it between centred and top-aligned positions
	 * without recreating it.
	 */
	private void updatePhotoArea() {
		LayoutParams params = (LayoutParams) touchImageView.getLayoutParams();
		params.width = photoAreaWidthPx;
		params.height = photoAreaHeightPx;
		// RelativeLayout keeps rules that were added earlier, so both placement rules are cleared
		// before the current one is set; otherwise the old and new rules would both apply.
		params.addRule(CENTER_IN_PARENT, 0);
		params.addRule(ALIGN_PARENT_TOP, 0);
		params.addRule(isPhotoAreaCenter ? CENTER_IN_PARENT : ALIGN_PARENT_TOP);
		touchImageView.setLayoutParams(params);
	}


	/**
	 * Builds a new titles layer from the current pixel sizes and colours and inserts it into the
	 * child stack; refreshLayout removes and rebuilds it on each call.
	 */
	private void addTitlesLayer() {
		if (!showTitles) {
			Log.d("PhBookCoverView", "not show titles layer");
			return;
		}

		titlesLayer = new RelativeLayout(getContext());

		// titles区域大小为(titlesAreaWidthPx,titlesAreaHeightPx),水平居中
		LayoutParams params = new LayoutParams(titlesAreaWidthPx, titlesAreaHeightPx);
		// The titles box is placed by its top margin from the top of the cover and centred
		// horizontally.
		params.topMargin = titlesAreaTopPx;
		params.addRule(CENTER_HORIZONTAL);

		// A background resource takes priority over the plain colour; the resource has to inflate
		// to a LayerDrawable, or the cast below throws.
		if (titlesAreaBgResId > 0) {
			titlesLayer.setBackgroundResource(titlesAreaBgResId);

			LayerDrawable layerDrawable = (LayerDrawable) titlesLayer.getBackground();
			if (layerDrawable.getNumberOfLayers() == 2) {
				// 处理padding
				try {
					Field field = layerDrawable.getClass().getDeclaredField("mPaddingL");
					field.setAccessible(true);
					int[] paddingLeft = (int[]) field.get(layerDrawable);
				} catch (Exception e) {
					Log.e("PhBookCoverView", "error reflect LayerDrawable: " + e);
				}

				titlesLayer.setBackgroundDrawable(layerDrawable);
			}
		} else {
			titlesLayer.setBackgroundColor(titlesAreaBgColor);
		}

		// Only left and right padding is applied; the vertical position of each bar comes from its
		// own top margin.
		titlesLayer.setPadding(titlesPaddingPx, 0, titlesPaddingPx, 0);



		// With a subtitle, both bars are stacked and centred as a block; without one, the single
		// main bar is centred in the layer.
		if (isSubTitleShown()) {
			int mainTitleHeight = measureTextHeight(mainTitleTextSizePx);
			int subTitleHeight = measureTextHeight(subTitleTextSizePx);

			// Splits the space left over by both text lines and the gap equally above and below;
			// for a 200 px box, 40 px and 28 px text and a 12 px gap, the main bar starts 60 px
			// down.
			int margin = (titlesAreaHeightPx - mainTitleHeight - subTitleHeight - titlesGapPx) / 2;

			// main title
			addMainTitleBar(titlesLayer, RelativeLayout.CENTER_HORIZONTAL, margin);

			// sub title
			margin += mainTitleHeight + titlesGapPx;
			// The subtitle starts below the main title and the gap, 60 + 40 + 12 = 112 px in the
			// same example.
			addSubTitleBar(titlesLayer, margin);
		} else {
			// main title
			addMainTitleBar(titlesLayer, RelativeLayout.CENTER_IN_PARENT, 0);
		}

		// Index 2 puts the layer above the photo and mask and below the fold strip and cover,
		// including when refreshLayout re-adds it to a stack of four children.
		addView(titlesLayer, 2, params);

	}

	/**
	 * Only detaches the layer; the title view fields keep pointing at the removed views until
	 * addTitlesLayer replaces them.
	 */
	private void removeTitlesLayer() {
		if (titlesLayer != null)
			removeView(titlesLayer);
	}

	// 如果侧着翻页的底边厚度留出一个底边,即页面底下还有一层
	private void addFoldBottomSide() {

		// One pixel taller than the fold area, so the strip fully covers the fold height after
		// rounding.
		int h = foldBottomHeightPx + 1;
		boolean show = isFoldBottomVisible(foldBottomSideColor);

		if (show) {
			foldBottomSideView = new View(getContext());
			foldBottomSideView.setBackgroundColor(foldBottomSideColor);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, h);
			params.addRule(ALIGN_PARENT_BOTTOM);
			// The index is clamped to the child count because addView throws when asked to insert
			// beyond the end, which happens when there is no titles layer.
			addView(foldBottomSideView, Math.min(3, getChildCount()), params);
		}
	}

	/**
	 * Only recolours the strip built at construction; its height is not recomputed here.
	 */
	private void updateFoldBottomSideColor() {
		foldBottomSideView.setBackgroundColor(foldBottomSideColor);
	}

	// 镂空层参数是否有变化
	private boolean needsHollowUpdate() {
		// The hollow scale is compared with a 0.01 tolerance, because the stored float and the
		// freshly computed fraction can differ by rounding.
		return hollowType != hollowView.getHollowType() || Math.abs(hollowWidth * 1.0f / 690f - hollowView.getHollowScale()) > 0.01 || enableHollow != hollowView.getEnableHollow();
	}

	// hollow View
	private void addHollowView() {

		// StyleableRes.PhotoBook_lofterin_hollow_width
		float f = hollowWidth * 1.0f / 690f;

		// Covers the whole cover, on top of the photo and under the titles, using white as its
		// layer colour.
		hollowView = new HollowMaskView(getContext());
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		hollowView.setHollowScale(f);
		hollowView.setHollowType(hollowType);
		hollowView.setLayerColor(Color.WHITE);
		hollowView.setEnableHollow(enableHollow);

		addView(hollowView, 1, params);
	}

	/**
	 * Pushes the current hollow width, type and enable flag to the existing mask and redraws it,
	 * without changing its place in the stack.
	 */
	private void updateHollowView() {
		float f = hollowWidth * 1.0f / 690f;

		hollowView.setHollowScale(f);
		hollowView.setHollowType(hollowType);
		hollowView.setEnableHollow(enableHollow);
		hollowView.invalidate();
	}

	// add cover view
	private void addFoldCover() {
		// The cover image fills the whole view and sits at the top of the child stack, so it is
		// drawn over everything else.
		foldCoverView = new ImageView(getContext());
		foldCoverView.setBackgroundColor(Color.TRANSPARENT);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		foldCoverView.setImageResource(foldCoverResId);
		// Clamped the same way as the fold strip, to stay within the current child count.
		addView(foldCoverView, Math.min(4, getChildCount()), params);

	}

	/**
	 * The order matters: sizes must be known before any child is created, and the children must be
	 * added from bottom to top to match the fixed indexes used by addView.
	 */
	private void initViews() {
		initSizes();
		addPhotoArea();
		addHollowView();
		addTitlesLayer();
		addFoldBottomSide();
		addFoldCover();

		setDebugColors();

	}

	/**
	 * Runs after the children are built, so these colours only reach title bars built later, which
	 * means those rebuilt by refreshLayout.
	 */
	private void setDebugColors() {

		// TODO for debug only
		if (PhotobookCoverController.editing) {
			mainTitleBarBgColor = Color.BLUE;
			mainTitleEditBgColor = Color.BLACK;

			subTitleBarBgColor = Color.GREEN;
			subTitleEditBgColor = Color.YELLOW;
		}

	}

	// 相应的parent重新布局后,当parent变动后,当前View重新布局
	public void relayoutTitles() {
		// Requires the titles layer to exist, which is only the case when showTitles is true.
		titlesLayer.requestLayout();
	}

	/**
	 * Checks where a touch lands before any child sees it, so a release near a title opens the
	 * title editor instead of moving the photo.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		int x = (int) ev.getX();
		int y = (int) ev.getY();

		// Hit rectangles are in the coordinates of each view's parent; rectangles stay empty when
		// the matching view has not been built.
		Rect rect = new Rect();
		Rect mainHitRect = new Rect();
		Rect subHitRect = new Rect();

		Rect mainbarRect = new Rect();
		Rect subbarRect = new Rect();

		// titles layer
		if (titlesLayer != null) {
			titlesLayer.getHitRect(rect);
		}

		if (mainTitleBar != null) {
			mainTitleBar.getHitRect(mainbarRect);
		}
		if (subTitleBar != null) {
			subTitleBar.getHitRect(subbarRect);
		}
		if (mainTitleEdit != null) {
			mainTitleEdit.getHitRect(mainHitRect);

		}
		if (subTitleEdit != null) {
			subTitleEdit.getHitRect(subHitRect);
		}

		// convert to this view's coordinates
		mainHitRect.offset(mainbarRect.left, mainbarRect.top);
		// Adds the bar offset and then the layer offset to bring the edit box into this view's
		// coordinates; an edit at (10, 5, 200, 40) in a bar at (100, 30) in a layer at (0, 500)
		// becomes (110, 535, 300, 570).
		mainHitRect.offset(rect.left, rect.top);

		subHitRect.offset(subbarRect.left, subbarRect.top);
		subHitRect.offset(rect.left, rect.top);

		// Only the release is checked, so a drag that ends over a title also counts as a click,
		// and earlier events of the gesture still reach the children.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// Widens each box by 20 px on every side so small titles are easier to tap; the
			// example above becomes (90, 515, 320, 590).
			Rect mainr = expandRect(mainHitRect, 20);
			Rect subr = expandRect(subHitRect, 20);

			// mainText,sub
			if (mainTitleEdit != null && subTitleEdit != null && (mainr.contains(x, y) || subr.contains(x, y))) {
				// Consuming the event stops it from reaching the photo view.
				titleClickListener.onClick(null);
				return true;
			} else if (mainTitleEdit != null && subTitleEdit == null && mainr.contains(x, y)) {
				titleClickListener.onClick(null);
				return true;
			}
		}

		// Any touch that is not a title release goes through the normal dispatch to the children.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Matrix.getValues copies the 3 x 3 matrix into a new 9-value array, so the result does not
	 * change later when the user pans or zooms.
	 */
	public float[] getImageViewMatrixValues() {
		float[] lastCropMatrix = new float[9];
		touchImageView.getImageViewMatrix().getValues(lastCropMatrix);
		return lastCropMatrix;
	}

	public ImageViewTouch getTouchImage() {
		return touchImageView;
	}

	public int getViewHeight() {
		return viewHeight;
	}

	/**
	 * Returns a new two-element array of width then height on each call, in pixels.
	 */
	public int[] getViewSize() {
		int[] size = new int[2];
		size[0] = viewWidth;
		size[1] = viewHeight;
		return size;
	}

	public int getViewWidth() {
		return viewWidth;
	}

	/**
	 * Children are measured by the superclass first; the cover's own size is then forced to the
	 * computed width and height, whatever the parent offers.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(viewWidth, viewHeight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child consumed are handed to the crop photo, which is how panning and
		// zooming work over areas covered by the mask or cover.
		return touchImageView.onTouch(this, event);
	}

	/**
	 * This and the other plain setters only store the value; the mask, photo area, fold strip and
	 * titles pick it up on the next refreshLayout.
	 */
	public void setEnableHollow(boolean enableHollow) {
		this.enableHollow = enableHollow;
	}

	public void setEnableScale(boolean enable) {
		touchImageView.setEnableScale(enable);
	}

	public void setFoldBottomSideColor(int foldBottomSideColor) {
		this.foldBottomSideColor = foldBottomSideColor;
	}

	public void setHintTextColor(int hintTextColor) {
		this.hintTextColor = hintTextColor;
	}

	public void setHintWingsColor(int hintWingsColor) {
		this.hintWingsColor = hintWingsColor;
	}

	public void setHollowType(int hollowType) {
		this.hollowType = hollowType;
	}

	public void setHollowWidth(int hollowWidth) {
		this.hollowWidth = hollowWidth;
	}

	public void setIsPhotoAreaCenter(boolean isPhotoAreaCenter) {
		this.isPhotoAreaCenter = isPhotoAreaCenter;
	}

	public void setIsShowSubTitle(boolean isShowSubTitle) {
		this.isShowSubTitle = isShowSubTitle;
	}

	public void setLastCropMatrix(float[] matrix) {
		touchImageView.setLastCropMatrix(matrix);
	}

	/**
	 * Forwards the value to the photo view unchanged, with no conversion to pixels.
	 */
	public void setLomoHeight(int ratio) {
		// 照片编辑区域,固定尺寸
		touchImageView.setEditHeight(ratio);
	}

	public void setLomoWidth(int ratio) {
		touchImageView.setEditWidth(ratio);
	}

	public void setMainTitle(String mainTitle) {
		this.mainTitle = mainTitle;
	}

	public void setMainTitleHint(String mainTitleHint) {
		this.mainTitleHint = mainTitleHint;
	}

	public void setMainTitleTextColor(int mainTitleTextColor) {
		this.mainTitleTextColor = mainTitleTextColor;
	}

	/**
	 * Scaled setters convert at once against the current viewWidth, so they give correct pixel
	 * sizes only after initSizes has set it.
	 */
	public void setMainTitleTextSize(int mainTitleTextSize) {
		this.mainTitleTextSize = mainTitleTextSize;
		// A design size of 25 on a 1080 px view gives 25 * 1080 / 690 = 39 px of text.
		mainTitleTextSizePx = viewWidth * mainTitleTextSize / 690;
	}

	public void setMainTitleWingsColor(int mainTitleWingsColor) {
		this.mainTitleWingsColor = mainTitleWingsColor;
	}

	public void setMainTitleWingsMargin(int wingsMargin) {
		mainTitleWingsMargin = wingsMargin;
		mainTitleWingsMarginPx = viewWidth * wingsMargin / 690;
	}

	public void setMainTitleWingsSize(int wingsSize) {
		mainTitleWingsSize = wingsSize;
		mainTitleWingsSizePx = viewWidth * wingsSize / 690;
	}

	public void setMinLomoHeight(int ratio) {
		touchImageView.setMinEditHeight(ratio);
	}

	public void setMinLomoWidth(int ratio) {
		touchImageView.setMinEditWidth(ratio);
	}

	/**
	 * Integer division rounds down, so very small design values can turn into 0 px on narrow
	 * screens.
	 */
	public void setPhotoAreaHeight(int value) {
		this.photoAreaHeight = value;
		photoAreaHeightPx = viewWidth * value / 690;
	}

	public void setPhotoAreaWidth(int value) {
		this.photoAreaWidth = value;
		photoAreaWidthPx = viewWidth * value / 690;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public void setSubTitleHint(String subTitleHint) {
		this.subTitleHint = subTitleHint;
	}

	public void setSubTitleTextColor(int subTitleTextColor) {
		this.subTitleTextColor = subTitleTextColor;
	}

	public void setSubTitleTextSize(int subTitleTextSize) {
		this.subTitleTextSize = subTitleTextSize;
		subTitleTextSizePx = viewWidth * subTitleTextSize / 690;
	}

	public void setSubTitleWingsColor(int subTitleWingsColor) {
		this.subTitleWingsColor = subTitleWingsColor;
	}

	public void setSubTitleWingsMargin(int breakLineHeight) {
		subTitleWingsMargin = breakLineHeight;
		subTitleWingsMarginPx = viewWidth * breakLineHeight / 690;
	}

	public void setSubTitleWingsSize(int breakLineSize) {
		subTitleWingsSize = breakLineSize;
		subTitleWingsSizePx = viewWidth * breakLineSize / 690;
	}

	/**
	 * Must be set before a title can be tapped, because dispatchTouchEvent calls it without a null
	 * check.
	 */
	public void setTitleClickListener(android.view.View.OnClickListener titleClickListener) {
		this.titleClickListener = titleClickListener;
	}


	public void setTitlesAreaBgColor(int titlesAreaBgColor) {
		this.titlesAreaBgColor = titlesAreaBgColor;
	}

	public void setTitlesAreaBgResid(int bgResid) {
		titlesAreaBgResId = bgResid;
	}

	public void setTitlesAreaFramePadding(int framePadding) {
		// 边框区域的padding
		titlesFramePadding = framePadding;
		int framePaddingPx = viewWidth * framePadding / 690;
	}

	public void setTitlesAreaHeight(int value) {
		this.titlesAreaHeight = value;
		titlesAreaHeightPx = viewWidth * value / 690;
	}

	public void setTitlesAreaWidth(int width) {
		this.titlesAreaWidth = width;
		titlesAreaWidthPx = viewWidth * width / 690;
	}

	public void setTitlesAreaY(int y) {
		this.titlesAreaY = y;
		titlesAreaTopPx = viewWidth * y / 690;
	}

	public void setTitlesGap(int gap) {
		titlesGap = gap;
		titlesGapPx = viewWidth * gap / 690;
	}

	public void setTitlesPaddingLR(int titlesPaddingLR) {
		this.titlesPaddingLR = titlesPaddingLR;
		titlesPaddingPx = viewWidth * titlesPaddingLR / 690;
	}

	public void setZoomable(boolean zoomble) {
		touchImageView.setZoomable(zoomble);
	}

	/**
	 * Copies every layout, colour and text value from the template, then calls refreshLayout once,
	 * so the setters are grouped before any view is rebuilt.
	 */
	public void applyTemplate(PhbcTemplate template) {
		setHollowWidth(template.getHollowWidth());
		setHollowType(template.getHollowType());


		setEnableHollow(template.getEnableHollow());


		setPhotoAreaWidth(template.getPhotoAreaWidth());
		setPhotoAreaHeight(template.getPhotoAreaHeight());
		setIsPhotoAreaCenter(template.getIsPhotoAreaCenter());
		setMainTitleWingsColor(template.getMainTitleWingsColor());
		setMainTitleTextColor(template.getMainTitleTextColor());
		setMainTitle(template.getMainTitle());
		setMainTitleHint(template.getMainTitleHint());
		setMainTitleTextSize(template.getMainTitleTextSize());
		setMainTitleWingsSize(template.getMainTitleWingsSize());
		setMainTitleWingsMargin(template.getMainTitleWingsMargin());
		setHintTextColor(template.getHintTextColor());
		setSubTitleTextColor(template.getSubTitleTextColor());
		setSubTitle(template.getSubTitle());
		setSubTitleWingsColor(template.getSubTitleWingsColor());
		setSubTitleHint(template.getSubTitleHint());
		setSubTitleTextSize(template.getSubTitleTextSize());
		setSubTitleWingsSize(template.getSubTitleWingsSize());
		setSubTitleWingsMargin(template.getSubTitleWingsMargin());
		setSubTitleWingsColor(template.getSubTitleWingsColor());
		setHintWingsColor(template.getHintWingsColor());

		setIsShowSubTitle(template.getIsShowSubTitle());
		setTitlesGap(template.getTitlesGap());
		setTitlesAreaFramePadding(template.getTItlesAreaFramePadding());
		setTitlesAreaBgColor(template.getTitlesAreaBgColor());
		setTitlesAreaBgResid(template.getTitlesAreaBgResid());
		setTitlesAreaY(template.getTitlesAreaY());

		setTitlesAreaHeight(template.getTitlesAreaHeight());
		setTitlesAreaWidth(template.getTitlesAreaWidth());
		setFoldBottomSideColor(template.getFoldBottomSideColor());

		setTitlesPaddingLR(template.getTitlesPaddingLR());
		// Passed to the photo view directly, unlike the stored values above.
		setLastCropMatrix(template.getLastCropMatrix());

		// resize the titles layer
		refreshLayout();
	}

	/**
	 * Updates the title texts and wing colours in place without rebuilding the titles layer, so
	 * the title views must already exist.
	 */
	public void applyTemplateTitles(PhbcTemplate template) {

		setMainTitle(template.getMainTitle());

		// An empty title leaves the hint shown, and the wings switch to the hint colour to match.
		mainTitleEdit.setTextAndHint(mainTitle, true);
		boolean hasMainTitle = !TextUtils.isEmpty(mainTitle);
		mainTitleLeftWing.setBackgroundColor(hasMainTitle ? mainTitleWingsColor : hintWingsColor);
		mainTitleRightWing.setBackgroundColor(hasMainTitle ? mainTitleWingsColor : hintWingsColor);

		// subtitle
		if (template.getIndex() == 2 || template.getIndex() == 5) {
			// Only the two template indexes listed above carry a subtitle, and for those the
			// subtitle views must already exist.
			setSubTitle(template.getSubTitle());

			subTitleEdit.setTextAndHint(subTitle, true);
			boolean hasSubTitle = !TextUtils.isEmpty(subTitle);
			subTitleLeftWing.setBackgroundColor(hasSubTitle ? subTitleWingsColor : hintWingsColor);
			subTitleRightWing.setBackgroundColor(hasSubTitle ? subTitleWingsColor : hintWingsColor);
		}
	}

	/**
	 * Reads all design values and colours from the PhotoBook attributes, then builds the children;
	 * attributes must be read before initViews because initSizes converts them.
	 */
	public PhBookCoverView(Context context, AttributeSet attrs) {
		super(context, attrs);


		// Design values such as widths and heights are read as plain integers on the 690 scale,
		// not as dimensions.
		TypedArray ta = context.obtainStyledAttributes(attrs, StyleableRes.PhotoBook);
		marginLeft = ta.getDimensionPixelSize(StyleableRes.PhotoBook_lofterin_layout_marginLeft, 0);
		marginRight = ta.getDimensionPixelSize(StyleableRes.PhotoBook_lofterin_layout_marginRight, 0);

		int marginTop = ta.getDimensionPixelSize(StyleableRes.PhotoBook_lofterin_layout_marginTop, 0);
		int marginBottom = ta.getDimensionPixelSize(StyleableRes.PhotoBook_lofterin_layout_marginBottom, 0);

		// 照片显示区域
		photoAreaWidth = ta.getInteger(StyleableRes.PhotoBook_lofterin_photo_area_width, 690);
		photoAreaHeight = ta.getInteger(StyleableRes.PhotoBook_lofterin_photo_area_height, 708);
		isPhotoAreaCenter = ta.getBoolean(StyleableRes.PhotoBook_lofterin_photo_area_center, true);
		// When no hollow width is given, the hollow spans the photo area width.
		hollowWidth = ta.getInteger(StyleableRes.PhotoBook_lofterin_hollow_width, photoAreaWidth);


		titlesAreaWidth = ta.getInteger(StyleableRes.PhotoBook_lofterin_titles_area_width, 0);
		// A titles area width of 0 (missing attribute) is replaced by the full design width.
		if (titlesAreaWidth == 0) {
			titlesAreaWidth = 690;
		}
		titlesAreaHeight = ta.getInteger(StyleableRes.PhotoBook_lofterin_titles_area_height, 0);
		titlesAreaY = ta.getInteger(StyleableRes.PhotoBook_lofterin_titles_area_y, 0);
		titlesGap = ta.getDimensionPixelSize(StyleableRes.PhotoBook_lofterin_titles_gap, 0);
		titlesPaddingLR = ta.getInteger(StyleableRes.PhotoBook_lofterin_titles_padding_lr, 0);

		titlesFramePadding = ta.getInteger(StyleableRes.PhotoBook_lofterin_titles_area_frame_padding, 0);

		hollowType = ta.getInteger(StyleableRes.PhotoBook_lofterin_hollow_type, 0);
		enableHollow = ta.getBoolean(StyleableRes.PhotoBook_lofterin_enable_hollow, false);

		// bg resid
		foldCoverResId = ta.getResourceId(StyleableRes.PhotoBook_lofterin_fold_cover_resid, DrawableRes.lofterin_fold_cover);

		// bg color
		photoAreaBgColor = ta.getColor(StyleableRes.PhotoBook_lofterin_photo_area_bg_color, Color.WHITE);
		titlesAreaBgColor = ta.getColor(StyleableRes.PhotoBook_lofterin_titles_area_bg_color, Color.TRANSPARENT);
		titlesAreaBgResId = ta.getResourceId(StyleableRes.PhotoBook_lofterin_titles_area_bg_resid, 0);

		// main title
		mainTitleTextSize = ta.getDimensionPixelSize(StyleableRes.PhotoBook_lofterin_main_title_textsize, 25);
		mainTitleTextColor = ta.getColor(StyleableRes.PhotoBook_lofterin_main_title_textcolor, getResources().getColor(ColorRes.lofterin_normal_text_font));
		mainTitleWingsSize = ta.getInteger(StyleableRes.PhotoBook_lofterin_main_title_wings_size, 0);
		mainTitleWingsMargin = ta.getInteger(StyleableRes.PhotoBook_lofterin_main_title_wings_margin, 0);
		mainTitleWingsColor = ta.getInteger(StyleableRes.PhotoBook_lofterin_main_title_wings_color, getResources().getColor(ColorRes.lofterin_normal_text_font));

		// sub title
		subTitleWingsSize = ta.getInteger(StyleableRes.PhotoBook_lofterin_sub_title_wings_size, 0);
		subTitleWingsMargin = ta.getInteger(StyleableRes.PhotoBook_lofterin_sub_title_wings_margin, 0);
		subTitleWingsColor = ta.getColor(StyleableRes.PhotoBook_lofterin_sub_title_wings_color, getResources().getColor(ColorRes.lofterin_normal_text_font));

		// hint
		hintWingsColor = ta.getInteger(StyleableRes.PhotoBook_lofterin_hint_wings_color, getResources().getColor(ColorRes.lofterin_normal_text_font));


		isShowSubTitle = ta.getBoolean(StyleableRes.PhotoBook_lofterin_show_sub_title, false);
		showTitles = ta.getBoolean(StyleableRes.PhotoBook_lofterin_show_titles, true);

		subTitleTextSize = ta.getDimensionPixelSize(StyleableRes.PhotoBook_lofterin_sub_title_textsize, 17);

		subTitleTextColor = ta.getColor(StyleableRes.PhotoBook_lofterin_sub_title_textcolor, getResources().getColor(ColorRes.lofterin_normal_text_font));
		foldBottomSideColor = ta.getColor(StyleableRes.PhotoBook_lofterin_fold_bottom_side_color, Color.TRANSPARENT);
		hintTextColor = ta.getColor(StyleableRes.PhotoBook_lofterin_hint_text_color, getResources().getColor(ColorRes.lofterin_global_textcolor_AAAAAA));

		// The array is released before the views are built, since nothing after this point reads
		// it.
		ta.recycle();


		initViews();
	}

	/**
	 * Applies the stored settings: moves the photo only when its size or placement changed, always
	 * rebuilds the titles, recolours the fold strip and updates the mask only when it changed.
	 */
	public void refreshLayout() {
		// The photo counts as centred when its CENTER_IN_PARENT rule is non-zero; a mismatch with
		// isPhotoAreaCenter forces an update.
		if (isPhotoSizeChanged() || (((LayoutParams) touchImageView.getLayoutParams()).getRules()[CENTER_IN_PARENT] != 0) != isPhotoAreaCenter) {
			updatePhotoArea();
		}

		// update size
		removeTitlesLayer();
		// Rebuilding rather than editing the titles makes new sizes, texts, colours and the
		// subtitle flag take effect together.
		addTitlesLayer();

		requestLayout();

		// update bottom fold line
		updateFoldBottomSideColor();

		// update hollow only when changed
		if (needsHollowUpdate()) {
			// Skipping an unchanged mask avoids a needless redraw of the full-size layer.
			updateHollowView();
		}


		// Redraws the cover itself so recoloured layers show without waiting for the next layout.
		invalidate();
	}

	// 根据绘制参数获取字体占用的高度
	private int measureTextHeight(int size) {
		// Measures the full line height for a text size in pixels, used to stack the title bars
		// before they have been laid out.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(size);
		paint.setTextAlign(Paint.Align.CENTER);

		Paint.FontMetrics metrics = paint.getFontMetrics();

		// Bottom minus top spans the tallest ascent and the deepest descent of the font, so the
		// result is larger than the text size alone.
		return (int) (metrics.bottom - metrics.top);
	}

	/**
	 * Reflects the stored flag, which may differ from the layer on screen until refreshLayout
	 * rebuilds the titles.
	 */
	public boolean isSubTitleShown() {
		return isShowSubTitle;
	}

	/**
	 * Builds one horizontal bar of a thin left line, the title text and a thin right line, and
	 * places it in the titles layer with the given rule and top margin.
	 */
	private void addMainTitleBar(RelativeLayout titlesLayer, int alignParent, int marginTop) {

		// Decides the wing colour: the title colour when there is text, the hint colour when only
		// the hint is shown.
		boolean hasMainTitle = !TextUtils.isEmpty(mainTitle);


		mainTitleBar = new LinearLayout(getContext());
		mainTitleBar.setBackgroundColor(mainTitleBarBgColor);
		mainTitleBar.setOrientation(LinearLayout.HORIZONTAL);

		// left wing of main title
		mainTitleLeftWing = new View(getContext());

		// Each wing is as wide as the scaled wing size and 0.5 dp tall, centred vertically against
		// the text.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mainTitleWingsSizePx, DeviceUtils.dpToPx(0.5f));
		params.gravity = Gravity.CENTER_VERTICAL;

		mainTitleLeftWing.setLayoutParams(params);
		mainTitleLeftWing.setBackgroundColor(hasMainTitle ? mainTitleWingsColor : hintWingsColor);
		mainTitleBar.addView(mainTitleLeftWing);

		mainTitleEdit = new HintEditText(getContext());
		mainTitleEdit.setCacheHint(mainTitleHint);
		// The hint is cached before the text is set, so an empty title shows the hint at once.
		mainTitleEdit.setTextAndHint(mainTitle, true);
		// The edit box is display only; it is disabled and not focusable, and taps reach the title
		// listener through dispatchTouchEvent instead.
		mainTitleEdit.setCursorVisible(false);
		mainTitleEdit.setEnabled(false);
		mainTitleEdit.setFocusable(false);

		mainTitleEdit.setHintTextColor(hintTextColor);
		mainTitleEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, mainTitleTextSizePx);
		mainTitleEdit.setTextColor(mainTitleTextColor);

		mainTitleEdit.setBackgroundColor(mainTitleEditBgColor);
		// The wing margin is applied as horizontal padding on the text, which keeps the gap
		// between the text and each wing.
		mainTitleEdit.setPadding(mainTitleWingsMarginPx, 0, mainTitleWingsMarginPx, 0);
		mainTitleEdit.setGravity(Gravity.CENTER);
		mainTitleEdit.setSingleLine(true);

		params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mainTitleBar.addView(mainTitleEdit, params);

		// right wing of title
		mainTitleRightWing = new View(getContext());


		params = new LinearLayout.LayoutParams(mainTitleWingsSizePx, DeviceUtils.dpToPx(0.5f));
		params.gravity = Gravity.CENTER_VERTICAL;

		mainTitleRightWing.setLayoutParams(params);
		mainTitleRightWing.setBackgroundColor(hasMainTitle ? mainTitleWingsColor : hintWingsColor);
		mainTitleBar.addView(mainTitleRightWing);

		// main titlebar
		LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// CENTER_HORIZONTAL combined with the top margin when stacking, or CENTER_IN_PARENT with a
		// 0 margin when the title is alone.
		params2.addRule(alignParent);
		params2.topMargin = marginTop;
		titlesLayer.addView(mainTitleBar, params2);
	}


	/**
	 * Builds the subtitle bar the same way as the main bar, always centred horizontally and placed
	 * by its top margin.
	 */
	private void addSubTitleBar(RelativeLayout titlesLayer, int marginTop) {

		boolean hasSubTitle = !TextUtils.isEmpty(subTitle);

		subTitleBar = new LinearLayout(getContext());
		subTitleBar.setBackgroundColor(subTitleBarBgColor);
		subTitleBar.setOrientation(LinearLayout.HORIZONTAL);

		// left nest of subtitle
		subTitleLeftWing = new View(getContext());

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(subTitleWingsSizePx, DeviceUtils.dpToPx(0.5f));
		params.gravity = Gravity.CENTER_VERTICAL;
		subTitleLeftWing.setLayoutParams(params);
		subTitleLeftWing.setBackgroundColor(hasSubTitle ? subTitleWingsColor : hintWingsColor);
		subTitleBar.addView(subTitleLeftWing);

		subTitleEdit = new HintEditText(getContext());
		subTitleEdit.setCacheHint(subTitleHint);
		subTitleEdit.setTextAndHint(subTitle, true);
		subTitleEdit.setBackgroundColor(subTitleEditBgColor);
		subTitleEdit.setFocusable(false);
		subTitleEdit.setEnabled(false);
		subTitleEdit.setHintTextColor(hintTextColor);

		subTitleEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, subTitleTextSizePx);
		subTitleEdit.setTextColor(subTitleTextColor);

		// As with the main title, the wing margin is horizontal padding on the text.
		subTitleEdit.setPadding(subTitleWingsMarginPx, 0, subTitleWingsMarginPx, 0);
		subTitleEdit.setGravity(Gravity.CENTER);
		subTitleEdit.setSingleLine(true);

		params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		subTitleBar.addView(subTitleEdit, params);

		// right nest of subtitle
		subTitleRightWing = new View(getContext());


		params = new LinearLayout.LayoutParams(subTitleWingsSizePx, DeviceUtils.dpToPx(0.5f));
		params.gravity = Gravity.CENTER_VERTICAL;
		subTitleRightWing.setLayoutParams(params);
		subTitleRightWing.setBackgroundColor(hasSubTitle ? subTitleWingsColor : hintWingsColor);
		subTitleBar.addView(subTitleRightWing);

		// subtitle bar
		LayoutParams params3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The top margin comes from addTitlesLayer and places this bar below the main title and
		// the gap.
		params3.topMargin = marginTop;
		params3.addRule(RelativeLayout.CENTER_HORIZONTAL);
		titlesLayer.addView(subTitleBar, params3);
	}

	/**
	 * Like the single-argument constructor, this one reads no attributes, so all fields keep their
	 * declared defaults.
	 */
	public PhBookCoverView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	/**
	 * Hands the drawable and both flags to the photo view unchanged.
	 */
	public void setPhotoDrawable(Drawable drawable, boolean reset, boolean userAction) {
		touchImageView.setDrawable(drawable, reset, userAction);
	}

	/**
	 * Works on a copy, so the caller's rectangle is never changed; Rect(10, 10, 50, 50) widened by
	 * 20 becomes (-10, -10, 70, 70).
	 */
	private Rect expandRect(Rect rect, int expandSize) {
		Rect r = new Rect(rect);
		r.left -= expandSize;
		r.top -= expandSize;
		r.right += expandSize;
		r.bottom += expandSize;

		return r;
	}

	/**
	 * Ignores its argument and returns true, so addFoldBottomSide adds the strip for every colour,
	 * including the transparent default.
	 */
	public boolean isFoldBottomVisible(int val) {
		return true;
	}

	// no-op
	public void setOriHeight(int height) {}

	// no-op
	public void setOriWidth(int width) {}

	// no-op
	public void setOrientation(int orientation) {}

}
