/*
 * Renders a photobook cover bitmap from a cropped photo and a set of layout values held in this
 * object. Fluent setters store sizes in design units measured against a 690-unit-wide base, and
 * makeCover scales every one of them by bitmapWidth/690 through measureRealSize. Drawing runs in a
 * fixed order: the photo through the crop view's matrix, then an optional white mask with a hole,
 * then title text with short side lines, then a colored band below the fold line. Each later layer
 * paints over the earlier ones. The constructor calls build() before it applies the red editing
 * colors.
 */
package com.quarorix.in.entity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.text.TextUtils;

import app.resources.ColorRes;
import app.album.ui.PhotobookCoverController;

import app.crop.ImageViewTouch;

import com.quarorix.in.activity.QuarorixInApplication;

import java.io.Serializable;

/**
 * Serializable so a configured template, including the stored crop matrix values, can be passed or
 * persisted as a whole.
 */
public class PhbcTemplate implements Serializable {
	private static final long serialVersionUID = 78374343432342342L;

	// 设计稿宽度基准，所有尺寸按此宽度换算到实际位图宽度
	private static final int SCREEN_WIDTH_BASE = 690;
	// 折页下方背景色的起始纵坐标（设计稿尺寸）
	private static final int SCREEN_FOLD_Y = 663;

	/**
	 * makeCover only recognizes 0 (square hole) and 1 (circular hole); any other value leaves the
	 * white mask without a hole, so the whole photo is covered when enableHollow is true.
	 */
	protected int hollowType; // 镂空类型
	protected String mainTitle = "";
	/**
	 * Fill color of the titles area; the default 0 is fully transparent, so the fill then leaves
	 * no visible mark.
	 */
	protected int titlesAreaBgColor; // 标题背景色
	/**
	 * Used only as a flag: any value above 0 makes drawTitlesAreaBgRect add an inner stroked
	 * frame.
	 */
	protected int titlesAreaBgResid;
	/**
	 * 0 means no fold band is drawn; any other color fills from the fold line to the bottom.
	 */
	protected int foldBottomSideColor; // 折页,下方的另一面的背景色
	protected String subTitle = "";
	/**
	 * When false, the photo is drawn at the bitmap's top-left corner instead of being centered.
	 */
	protected boolean isPhotoAreaCenter = true;
	protected boolean isShowTitles;
	protected boolean isShowSubTitle;
	/**
	 * Only consulted when the main title is shown without a subtitle: index 1 with an empty main
	 * title still draws the titles background.
	 */
	protected int index;

	protected int thumbResid;
	protected boolean enableHollow;

	// 镂空尺寸
	protected int HOLLOW_WIDTH;

	// 照片区域尺寸
	protected int PHOTO_AREA_WIDTH;
	protected int PHOTO_AREA_HEIGHT;

	// 标题区域尺寸
	protected int TITLES_AREA_WIDTH;
	protected int TITLES_AREA_HEIGHT;
	protected int TITLES_PADDING_LR;
	protected int TITLES_GAP;
	protected int TITLES_AREA_Y;
	/**
	 * Inset in design units applied on all four sides to get the frame rect from the titles area
	 * rect.
	 */
	protected int TITLES_AREA_FRAME_PADDING; // 内边框距离border的padding

	protected String mainTitleHint = "照片书主标题";
	protected String subTitleHint = "照片书副标题";
	/**
	 * Read from the application singleton while the object is being constructed, so the
	 * application instance must already exist.
	 */
	protected int hintTextColor = QuarorixInApplication.getInstance().getColor2(ColorRes.lofterin_normal_text_font);

	protected int mainTitleTextColor = QuarorixInApplication.getInstance().getColor2(ColorRes.lofterin_normal_textcolor);
	/**
	 * Takes the main color's initial value once; a later setMainTitleTextColor call does not
	 * change the subtitle color.
	 */
	protected int subTitleTextColor = mainTitleTextColor;
	/**
	 * Text sizes are in design units and are scaled to bitmap pixels only at draw time.
	 */
	protected int MAIN_TITLE_TEXT_SIZE = 25;
	protected int SUB_TITLE_TEXT_SIZE = 17;

	protected int MAIN_TITLE_WINGS_SIZE;
	protected int MAIN_TITLE_WINGS_MARGIN;
	protected int SUB_TITLE_WINGS_SIZE;
	protected int SUB_TITLE_WINGS_MARGIN;
	/**
	 * Like the colors above, these copy the initial text colors at construction and are not linked
	 * to later changes.
	 */
	protected int hintWingsColor = hintTextColor;
	protected int mainTitleWingsColor = mainTitleTextColor;
	protected int subTitleWingsColor = subTitleTextColor;

	/**
	 * Stored and returned as the same array reference; makeCover reads the live crop view matrix
	 * instead of these values.
	 */
	protected float[] matrixValues;

	/**
	 * Field initializers run first, then build(), then the editing override; because the override
	 * comes last, it replaces any hint or wings colors set in build(). hintWingsColor is not
	 * changed by it.
	 */
	public PhbcTemplate() {
		build();
		if (PhotobookCoverController.editing) {
			hintTextColor = Color.RED;
			mainTitleWingsColor = Color.RED;
			subTitleWingsColor = Color.RED;
		}
	}

	/**
	 * Every setter returns this so a template can be configured in one chain; none of them
	 * validates or rescales its value.
	 */
	public PhbcTemplate setMainTitleHint(String mainTitleHint) {
		this.mainTitleHint = mainTitleHint;
		return this;
	}

	public PhbcTemplate setSubTitleHint(String subTitleHint) {
		this.subTitleHint = subTitleHint;
		return this;
	}

	/**
	 * Changes only the main title color; the subtitle color, the wings colors and the frame
	 * stroke, which uses this color, are not updated to match except where they read this field at
	 * draw time.
	 */
	public PhbcTemplate setMainTitleTextColor(int mainTitleTextColor) {
		this.mainTitleTextColor = mainTitleTextColor;
		return this;
	}

	public PhbcTemplate setSubTitleTextColor(int subTitleTextColor) {
		this.subTitleTextColor = subTitleTextColor;
		return this;
	}

	public PhbcTemplate setMainTitleTextSize(int mainTitleTextSize) {
		MAIN_TITLE_TEXT_SIZE = mainTitleTextSize;
		return this;
	}

	public PhbcTemplate setSubTitleTextSize(int subTitleTextSize) {
		SUB_TITLE_TEXT_SIZE = subTitleTextSize;
		return this;
	}

	public PhbcTemplate setHollowType(int type) {
		this.hollowType = type;
		return this;
	}

	public PhbcTemplate setIndex(int index) {
		this.index = index;
		return this;
	}

	public PhbcTemplate setMainTitle(String mainTitle) {
		this.mainTitle = mainTitle;
		return this;
	}

	public PhbcTemplate setTitlesAreaBgColor(int titlesAreaBgColor) {
		this.titlesAreaBgColor = titlesAreaBgColor;
		return this;
	}

	public PhbcTemplate setFoldBottomSideColor(int foldBottomSideColor) {
		this.foldBottomSideColor = foldBottomSideColor;
		return this;
	}

	public PhbcTemplate setSubTitle(String subTitle) {
		this.subTitle = subTitle;
		return this;
	}

	public PhbcTemplate setIsPhotoAreaCenter(boolean isPhotoAreaCenter) {
		this.isPhotoAreaCenter = isPhotoAreaCenter;
		return this;
	}

	public PhbcTemplate setIsShowTitles(boolean isShowTitles) {
		this.isShowTitles = isShowTitles;
		return this;
	}

	public PhbcTemplate setIsShowSubTitle(boolean isShowSubTitle) {
		this.isShowSubTitle = isShowSubTitle;
		return this;
	}

	public PhbcTemplate setThumbResid(int thumbResid) {
		this.thumbResid = thumbResid;
		return this;
	}

	public PhbcTemplate setEnableHollow(boolean enableHollow) {
		this.enableHollow = enableHollow;
		return this;
	}

	/**
	 * One width is used for both sides, so the hole is always a square or a circle inscribed in
	 * that square.
	 */
	public PhbcTemplate setHollowWidth(int hollowWidth) {
		this.HOLLOW_WIDTH = hollowWidth;
		return this;
	}

	public PhbcTemplate setPhotoAreaWidth(int photoAreaWidth) {
		this.PHOTO_AREA_WIDTH = photoAreaWidth;
		return this;
	}

	public PhbcTemplate setPhotoAreaHeight(int photoAreaHeight) {
		this.PHOTO_AREA_HEIGHT = photoAreaHeight;
		return this;
	}

	public PhbcTemplate setTitlesAreaWidth(int titlesAreaWidth) {
		this.TITLES_AREA_WIDTH = titlesAreaWidth;
		return this;
	}

	public PhbcTemplate setTitlesAreaHeight(int titlesAreaHeight) {
		this.TITLES_AREA_HEIGHT = titlesAreaHeight;
		return this;
	}

	public PhbcTemplate setTitlesPaddingLR(int titlesPaddingLR) {
		this.TITLES_PADDING_LR = titlesPaddingLR;
		return this;
	}

	public PhbcTemplate setTitlesAreaFramePadding(int padding) {
		this.TITLES_AREA_FRAME_PADDING = padding;
		return this;
	}

	public PhbcTemplate setTitlesGap(int titlesGap) {
		this.TITLES_GAP = titlesGap;
		return this;
	}

	public PhbcTemplate setTitlesAreaY(int titlesAreaY) {
		this.TITLES_AREA_Y = titlesAreaY;
		return this;
	}

	public PhbcTemplate setTitlesAreaBgResid(int bgResid) {
		this.titlesAreaBgResid = bgResid;
		return this;
	}

	public PhbcTemplate setMainTitleWingsColor(int mainTitleWingsColor) {
		this.mainTitleWingsColor = mainTitleWingsColor;
		return this;
	}

	public PhbcTemplate setSubTitleWingsColor(int subTitleWingsColor) {
		this.subTitleWingsColor = subTitleWingsColor;
		return this;
	}

	public PhbcTemplate setMainTitleWingsSize(int mainTitleWingsSize) {
		this.MAIN_TITLE_WINGS_SIZE = mainTitleWingsSize;
		return this;
	}

	public PhbcTemplate setSubTitleWingsSize(int subTitleWingsSize) {
		this.SUB_TITLE_WINGS_SIZE = subTitleWingsSize;
		return this;
	}

	public PhbcTemplate setMainTitleWingsMargin(int mainTitleWingsMargin) {
		this.MAIN_TITLE_WINGS_MARGIN = mainTitleWingsMargin;
		return this;
	}

	public PhbcTemplate setSubTitleWingsMargin(int subTitleWingsMargin) {
		this.SUB_TITLE_WINGS_MARGIN = subTitleWingsMargin;
		return this;
	}

	/**
	 * The baseline puts the vertical middle of the font's top-to-bottom extent at the rect's
	 * center; e.g. rect 100..140 with metrics top -30 and bottom 8 gives (240 - 8 + 30) / 2 = 131.
	 * With center alignment, x = centerX centers the text horizontally.
	 */
	private void drawTextInCenterRect(String msg, int txtSize, int txtColor, Rect rect, Canvas canvas) {
		Paint mTxtPaint = getTxtPaint(txtSize, txtColor);
		FontMetrics fontMetrics = mTxtPaint.getFontMetrics();
		int baseline = (int) (rect.bottom + rect.top - fontMetrics.bottom - fontMetrics.top) / 2;

		canvas.drawText(msg, rect.centerX(), baseline, mTxtPaint);
	}

	/**
	 * Width in design units left for the text once both paddings, wings and wing margins are
	 * removed; e.g. 500 - 2*20 - 2*30 - 2*10 = 380.
	 */
	public int getMaxMainTitleWidth() {
		return TITLES_AREA_WIDTH - TITLES_PADDING_LR * 2 - MAIN_TITLE_WINGS_SIZE * 2 - MAIN_TITLE_WINGS_MARGIN * 2;
	}

	public int getMaxSubTitleWidth() {
		return TITLES_AREA_WIDTH - TITLES_PADDING_LR * 2 - SUB_TITLE_WINGS_SIZE * 2 - SUB_TITLE_WINGS_MARGIN * 2;
	}

	/**
	 * Throws if either size is 0 or the crop view is null; other sizes go straight to
	 * Bitmap.createBitmap. The layers are drawn in order, and each one covers what came before.
	 */
	public Bitmap makeCover(int bitmapWidth, int bitmapHeight, ImageViewTouch cropView) {
		if (bitmapWidth == 0 || bitmapHeight == 0 || cropView == null) {
			throw new IllegalArgumentException("makeBitmap");
		}
		final Bitmap target = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(target);
		// Adds anti-aliasing and bitmap filtering to every draw call, including the matrix-scaled
		// photo.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

		// draw origin bitmap
		do {
			int pWidth = measureRealSize(PHOTO_AREA_WIDTH, bitmapWidth);
			// Height is scaled by bitmap width as well, so the photo area keeps its design aspect
			// ratio.
			int pHeight = measureRealSize(PHOTO_AREA_HEIGHT, bitmapWidth);
			float[] values = new float[9];
			Matrix originMatrix = cropView.getImageViewMatrix();
			originMatrix.getValues(values);
			float transX = values[Matrix.MTRANS_X];
			float transY = values[Matrix.MTRANS_Y];
			Matrix deltaMatrix = new Matrix();
			// Separate x and y factors map crop view pixels to photo area pixels.
			float scale = pWidth * 1f / cropView.getWidth();
			float scaleY = pHeight * 1f / cropView.getHeight();
			// The chain scales input points, applies the view's matrix, then swaps its translation
			// for a scaled one. For a scale-plus-translate view matrix this equals scaling the
			// view's output; e.g. view scale 0.5, translate 10, factor 2: x 100 -> 0.5*200 + 20 =
			// 120 = 2*(0.5*100 + 10).
			deltaMatrix.postScale(scale, scaleY);
			deltaMatrix.postConcat(originMatrix);
			deltaMatrix.postTranslate(-transX, -transY);
			deltaMatrix.postTranslate(transX * scale, transY * scaleY);

			// Centers the photo area in the bitmap, e.g. (1080 - 900) / 2 = 90.
			int originTransX = (bitmapWidth - pWidth) / 2;
			int originTransY = (bitmapHeight - pHeight) / 2;
			if (!isPhotoAreaCenter) {
				originTransX = 0;
				originTransY = 0;
			}
			deltaMatrix.postTranslate(originTransX, originTransY);
			canvas.drawBitmap(cropView.getOriginBitmap(), deltaMatrix, null);
		} while (false);

		// draw hollow
		if (enableHollow) {
			// The offscreen layer keeps SRC_OUT from erasing the photo itself; only the white mask
			// is cut, and restoreToCount composites it over the photo.
			int sc = canvas.saveLayer(0, 0, bitmapWidth, bitmapHeight, null, Canvas.ALL_SAVE_FLAG);
			int hollow_width = measureRealSize(HOLLOW_WIDTH, bitmapWidth);
			canvas.drawRect(0, 0, bitmapWidth, bitmapHeight, getFillPaint(Color.WHITE));
			// Only the paint's alpha matters under SRC_OUT: wherever the shape covers the white
			// fill, the layer becomes transparent, so the photo shows through the hole.
			Paint paint = getFillPaint(Color.RED);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

			// The hole is centered in the whole bitmap even when isPhotoAreaCenter is false.
			int hollow_x = (bitmapWidth - hollow_width) / 2;
			int hollow_y = (bitmapHeight - hollow_width) / 2;

			switch (hollowType) {
			case 0: // rect
				canvas.drawRect(hollow_x, hollow_y, hollow_x + hollow_width, hollow_y + hollow_width, paint);
				break;
			case 1: // circular
				int radius = hollow_width / 2;
				canvas.drawCircle(hollow_x + radius, hollow_y + radius, radius, paint);
				break;
			default:
				break;
			}
			canvas.restoreToCount(sc);
		}

		// draw titles and subtitle rects
		if (isShowTitles && isShowSubTitle) {
			do {
				if (TextUtils.isEmpty(mainTitle) || TextUtils.isEmpty(subTitle)) {
					break;
				}
				drawTitlesAreaBgRect(bitmapWidth, canvas);

				int tHeight = measureRealSize(TITLES_AREA_HEIGHT, bitmapWidth);
				int mainTextSize = measureRealSize(MAIN_TITLE_TEXT_SIZE, bitmapWidth);
				int subTextSize = measureRealSize(SUB_TITLE_TEXT_SIZE, bitmapWidth);
				int tGap = measureRealSize(TITLES_GAP, bitmapWidth);
				// The left offset is computed in design units and then scaled; e.g. (690 - 500) /
				// 2 = 95, and at 1380 px that becomes 190.
				int tLeft = measureRealSize((SCREEN_WIDTH_BASE - TITLES_AREA_WIDTH) / 2, bitmapWidth);
				// Centers the two text lines and the gap vertically in the titles area: top = area
				// top + (area height - main height - sub height - gap) / 2.
				int mainTop = measureRealSize(TITLES_AREA_Y, bitmapWidth) + (tHeight - measureTextHeight(mainTextSize) - measureTextHeight(subTextSize) - tGap) / 2;
				int tRight = tLeft + measureRealSize(TITLES_AREA_WIDTH, bitmapWidth);
				int mainBottom = mainTop + measureTextHeight(mainTextSize);
				Rect mainRect = new Rect(tLeft, mainTop, tRight, mainBottom);

				int subTop = mainBottom + tGap;
				int subBottom = subTop + measureTextHeight(subTextSize);
				Rect subRect = new Rect(tLeft, subTop, tRight, subBottom);

				drawTextInCenterRect(mainTitle, mainTextSize, mainTitleTextColor, mainRect, canvas);
				drawTextInCenterRect(subTitle, subTextSize, subTitleTextColor, subRect, canvas);
				int mainWingsSize = measureRealSize(MAIN_TITLE_WINGS_SIZE, bitmapWidth);
				int mainWingsMargin = measureRealSize(MAIN_TITLE_WINGS_MARGIN, bitmapWidth);
				// The wings are sized from the scaled main text size so they clear the measured
				// width of the drawn text.
				drawTextWings(mainWingsSize, mainWingsMargin, mainTitleWingsColor, measureRealSize(MAIN_TITLE_TEXT_SIZE, bitmapWidth), mainTitle, bitmapWidth, mainRect, canvas);

				int subWingsSize = measureRealSize(SUB_TITLE_WINGS_SIZE, bitmapWidth);
				int subWingsMargin = measureRealSize(SUB_TITLE_WINGS_MARGIN, bitmapWidth);
				drawTextWings(subWingsSize, subWingsMargin, subTitleWingsColor, measureRealSize(SUB_TITLE_TEXT_SIZE, bitmapWidth), subTitle, bitmapWidth, subRect, canvas);
			} while (false);
		} else if (isShowTitles && !isShowSubTitle) {
			do {
				// With index 1, an empty main title still gets its background drawn; otherwise an
				// empty main title draws nothing.
				if (TextUtils.isEmpty(mainTitle) && index == 1) {
					drawTitlesAreaBgRect(bitmapWidth, canvas);
				} else {
					if (TextUtils.isEmpty(mainTitle)) {
						break;
					}

					Rect bgRect = drawTitlesAreaBgRect(bitmapWidth, canvas);

					// Here the title is centered in the full background rect rather than in a
					// text-height rect.
					drawTextInCenterRect(mainTitle, measureRealSize(MAIN_TITLE_TEXT_SIZE, bitmapWidth), mainTitleTextColor, bgRect, canvas);
					int wingsSize = measureRealSize(MAIN_TITLE_WINGS_SIZE, bitmapWidth);
					int wingsMargin = measureRealSize(MAIN_TITLE_WINGS_MARGIN, bitmapWidth);
					drawTextWings(wingsSize, wingsMargin, mainTitleWingsColor, measureRealSize(MAIN_TITLE_TEXT_SIZE, bitmapWidth), mainTitle, bitmapWidth, bgRect, canvas);
				}
			} while (false);
		}

		// Drawn last, so the band covers the photo, mask and titles below the fold; e.g. 663 *
		// 1380 / 690 = 1326 px.
		if (foldBottomSideColor != 0) {
			int fold_y = measureRealSize(SCREEN_FOLD_Y, bitmapWidth);
			Rect rect = new Rect(0, fold_y, bitmapWidth, bitmapHeight);
			canvas.drawRect(rect, getFillPaint(foldBottomSideColor));
		}

		return target;
	}

	/**
	 * Returns the unstroked area rect so callers can center text in it.
	 */
	private Rect drawTitlesAreaBgRect(int bitmapWidth, Canvas canvas) {
		Rect tBgRect = getTitlesAreaRect(bitmapWidth);
		canvas.drawRect(tBgRect, getFillPaint(titlesAreaBgColor));
		// The frame is stroked in the main title text color, inset by the frame padding.
		if (titlesAreaBgResid > 0) {
			canvas.drawRect(getTitlesAreaFrameRect(bitmapWidth), getStrokePaint(mainTitleTextColor));
		}
		return tBgRect;
	}

	/**
	 * Shrinks the titles area by the padding on every side and keeps it horizontally centered on
	 * the 690 base.
	 */
	private Rect getTitlesAreaFrameRect(int bitmapWidth) {
		int width = TITLES_AREA_WIDTH - TITLES_AREA_FRAME_PADDING * 2;
		int height = TITLES_AREA_HEIGHT - TITLES_AREA_FRAME_PADDING * 2;
		int top = TITLES_AREA_Y + TITLES_AREA_FRAME_PADDING;

		// Multiplies before both divisions, so rounding can differ slightly from measureRealSize;
		// e.g. width 480 at 1380 gives 210 * 1380 / 2 / 690 = 210.
		int left = (SCREEN_WIDTH_BASE - width) * bitmapWidth / 2 / SCREEN_WIDTH_BASE;
		top = measureRealSize(top, bitmapWidth);
		width = measureRealSize(width, bitmapWidth);
		height = measureRealSize(height, bitmapWidth);
		return new Rect(left, top, left + width, top + height);
	}

	private Rect getTitlesAreaRect(int bitmapWidth) {
		int left = (SCREEN_WIDTH_BASE - TITLES_AREA_WIDTH) * bitmapWidth / 2 / SCREEN_WIDTH_BASE;
		int top = measureRealSize(TITLES_AREA_Y, bitmapWidth);
		int width = measureRealSize(TITLES_AREA_WIDTH, bitmapWidth);
		int height = measureRealSize(TITLES_AREA_HEIGHT, bitmapWidth);
		return new Rect(left, top, left + width, top + height);
	}

	/**
	 * Draws two horizontal lines of length mWingsSize at the rect's vertical middle, each
	 * mWingsSpacing from the text edge. Example at width 690 with text 200, spacing 10, size 30:
	 * the left line runs from 205 to 235 and the right line from 455 to 485.
	 */
	private void drawTextWings(int mWingsSize, int mWingsSpacing, int wingsColor, int textSize, String textStr, int bitmapWidth, Rect rect, Canvas canvas) {
		int textWidth = measureTextWidth(textStr, textSize); // 文字宽度
		// Uses the bitmap center rather than the rect center; the two are the same only because
		// the titles area is horizontally centered.
		int centerX = (int) (bitmapWidth / 2.0f);

		// draw left wings
		int startX = centerX - textWidth / 2 - mWingsSpacing - mWingsSize;

		int startY = rect.top + rect.height() / 2;
		Paint linePaint = getLinePaint(wingsColor);
		canvas.drawLine(startX, startY, startX + mWingsSize, startY, linePaint);

		// draw right wings
		startX = centerX + textWidth / 2 + mWingsSpacing;
		canvas.drawLine(startX, startY, startX + mWingsSize, startY, linePaint);
	}

	/**
	 * Center-aligned paint, so the x given to drawText is the text's horizontal middle.
	 */
	private static Paint getTxtPaint(int textSize, int txtColor) {
		Paint mTxtPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTxtPaint.setStrokeWidth(4.0f);
		mTxtPaint.setTextSize(textSize);
		mTxtPaint.setColor(txtColor);
		mTxtPaint.setTextAlign(Align.CENTER);

		return mTxtPaint;
	}

	private Paint getFillPaint(int color) {
		Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mFillPaint.setColor(color);
		mFillPaint.setStyle(Style.FILL);
		return mFillPaint;
	}

	private Paint getStrokePaint(int color) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(2f);
		return paint;
	}

	/**
	 * Default style with stroke width 2 gives the wings a 2 px line.
	 */
	private Paint getLinePaint(int lineColor) {
		Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mFillPaint.setColor(lineColor);
		mFillPaint.setStrokeWidth(2.0f);
		return mFillPaint;
	}

	/**
	 * 将设计稿尺寸按位图宽度换算为实际像素尺寸
	 */
	private int measureRealSize(int value, int bitmapWidth) {
		// Multiplies before dividing to keep precision, then truncates; e.g. 25 * 1080 / 690 =
		// 27000 / 690 = 39.
		return value * bitmapWidth / SCREEN_WIDTH_BASE;
	}

	/**
	 * Uses the full font extent (bottom - top), matching the metrics drawTextInCenterRect centers
	 * on, since both use the default typeface.
	 */
	public static int measureTextHeight(int textSize) {
		Paint mTxtPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTxtPaint.setTextSize(textSize);
		mTxtPaint.setTextAlign(Align.CENTER);
		FontMetrics fontMetrics = mTxtPaint.getFontMetrics();

		return (int) (fontMetrics.bottom - fontMetrics.top);
	}

	/**
	 * Width at the given pixel size with the same paint setup used for drawing, so wing positions
	 * line up with the rendered text.
	 */
	public static int measureTextWidth(String text, int textSize) {
		Paint mTxtPaint = getTxtPaint(textSize, Color.WHITE);
		mTxtPaint.setTextSize(textSize);
		mTxtPaint.setTextAlign(Align.CENTER);

		int width = (int) mTxtPaint.measureText(text);
		return width;
	}

	/**
	 * Empty hook run from the constructor; an override can set layout fields there before the
	 * editing colors are applied.
	 */
	public void build() {

	}

	/**
	 * Returns the stored array itself, so changes by the caller affect this template.
	 */
	public float[] getLastCropMatrix() {
		return matrixValues;
	}

	public void setLastCropMatrix(float[] lastValues) {
		this.matrixValues = lastValues;
	}

	public int getThumbResid() {
		return thumbResid;
	}

	public int getMainTitleTextSize() {
		return MAIN_TITLE_TEXT_SIZE;
	}

	public int getSubTitleTextSize() {
		return SUB_TITLE_TEXT_SIZE;
	}

	public String getMainTitle() {
		return mainTitle;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public int getTitlesAreaBgColor() {
		return titlesAreaBgColor;
	}

	public boolean getIsPhotoAreaCenter() {
		return isPhotoAreaCenter;
	}

	public boolean getIsShowTitles() {
		return isShowTitles;
	}

	public boolean getIsShowSubTitle() {
		return isShowSubTitle;
	}

	public int getPhotoAreaWidth() {
		return PHOTO_AREA_WIDTH;
	}

	public int getPhotoAreaHeight() {
		return PHOTO_AREA_HEIGHT;
	}

	public int getFoldBottomSideColor() {
		return foldBottomSideColor;
	}

	public int getHollowType() {
		return hollowType;
	}

	public String getMainTitleHint() {
		return mainTitleHint;
	}

	public String getSubTitleHint() {
		return subTitleHint;
	}

	public int getHintTextColor() {
		return hintTextColor;
	}

	public int getMainTitleTextColor() {
		return mainTitleTextColor;
	}

	public int getSubTitleTextColor() {
		return subTitleTextColor;
	}

	public int getTitlesAreaBgResid() {
		return titlesAreaBgResid;
	}

	public int getMainTitleWingsColor() {
		return mainTitleWingsColor;
	}

	public int getSubTitleWingsColor() {
		return subTitleWingsColor;
	}

	public int getHintWingsColor() {
		return hintWingsColor;
	}

	public boolean getEnableHollow() {
		return enableHollow;
	}

	public int getHollowWidth() {
		return HOLLOW_WIDTH;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Returns its argument unchanged.
	 */
	public String getTitleHintWithIndex(String title) {
		return title;
	}

	public int getTitlesAreaHeight() {
		return TITLES_AREA_HEIGHT;
	}

	public int getTitlesAreaY() {
		return TITLES_AREA_Y;
	}

	public int getTitlesAreaWidth() {
		return TITLES_AREA_WIDTH;
	}

	public int getTitlesPaddingLR() {
		return TITLES_PADDING_LR;
	}

	public int getTitlesGap() {
		return TITLES_GAP;
	}

	public int getTItlesAreaFramePadding() {
		return TITLES_AREA_FRAME_PADDING;
	}

	public int getMainTitleWingsMargin() {
		return MAIN_TITLE_WINGS_MARGIN;
	}

	public int getSubTitleWingsMargin() {
		return SUB_TITLE_WINGS_MARGIN;
	}

	public int getMainTitleWingsSize() {
		return MAIN_TITLE_WINGS_SIZE;
	}

	public int getSubTitleWingsSize() {
		return SUB_TITLE_WINGS_SIZE;
	}

	/**
	 * Null and the empty string both count as missing, which matches the checks in makeCover.
	 */
	public boolean hasMainTitle() {
		return !TextUtils.isEmpty(mainTitle);
	}

	public boolean hasMainAndSubTitle() {
		return !TextUtils.isEmpty(mainTitle) && !TextUtils.isEmpty(subTitle);
	}

	/**
	 * True when at least one of the two titles is non-empty.
	 */
	public boolean hasMainOrSubTitle() {
		return !TextUtils.isEmpty(mainTitle) || !TextUtils.isEmpty(subTitle);
	}
}
