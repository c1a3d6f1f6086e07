/*
 * Editing card that holds a crop image view with a grid overlay inside a container. The first
 * global layout sizes everything once. When noFrame is false, the container becomes a square of
 * the content width, given vertical margins in edit mode. When noFrame is true, the card gets a
 * shadowed, padded frame sized for a 3:2 or 2:3 image, chosen from the original size and
 * orientation. The setters for noFrame, isEdit, the original size and orientation must therefore
 * run before that first layout. The remaining methods forward crop, zoom and matrix calls to the
 * image view.
 */
package com.quarorix.in.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import app.resources.StyleableRes;
import app.crop.ImageViewTouch;
import app.crop.CropImageView2;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.util.DeviceUtils;

/**
 * 编辑页面中编辑的背景视图
 **/
public class LomoCardView extends ShadowRelativeLayout {
	
	public static String TAG = "LomoCardView";
	private CropImageView2 lomoImage;

	private GridOverlayView gridView;
	private RelativeLayout container;
	private int bgColor;
    private boolean noFrame;
	private int oriWidth;
	private int oriHeight;
	private int orientation;
	private boolean isEdit;
	private int viewWidth;

	

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Exceptions thrown while drawing the children are logged, and the frame carries on
		// instead of crashing.
		try {
			super.dispatchDraw(canvas);
		} catch (Exception e) {
			Log.e(TAG, "dispatchDraw exception: " + e);
		}
	}
    
    public float[] getImageViewMatrixValues() {
        // Copies the image view's 3x3 matrix into a new 9-value array in row-major order.
        float[] matrix = new float[9];
        lomoImage.getImageViewMatrix().getValues(matrix);
        
        return matrix;
    }
    
    public float[] getLastCropMatrix() {
        return lomoImage.getLastCropMatrix();
    }

	public ImageViewTouch getLomoImage() {
		return lomoImage;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches this view hides the grid before normal handling.
		gridView.setIsShowGrid(false);
		return super.onTouchEvent(event);
	}

	public void setEnableScale(boolean enableScale) {
		lomoImage.setEnableScale(enableScale);
	}
	
	public void setIsEdit(boolean isEdit){
		this.isEdit = isEdit;
	}
	
	public void setIsEnableShowGrid(boolean enable) {
		gridView.setIsEnableShowGrid(enable);
	}
	public void setIsNoFrame(boolean noFrame) {
		this.noFrame = noFrame;		
	}

    public void setLastCropMatrix(float[] matrix) {
        lomoImage.setLastCropMatrix(matrix);
    }

    public void setLomoHeight(int height) {
        lomoImage.setEditHeight(height);
    }
    public void setLomoWidth(int width) {
        lomoImage.setEditWidth(width);
    }

    public void setMinLomoHeight(int height) {
        lomoImage.setMinEditHeight(height);
    }
    
    public void setMinLomoWidth(int width) {
        lomoImage.setMinEditWidth(width);
    }

	public void setOriHeight(int oriHeight) {
		this.oriHeight = oriHeight;
	}

	public void setOriWidth(int oriWidth) {
		this.oriWidth = oriWidth;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public void setZoomable(boolean zoomable) {
		lomoImage.setZoomable(zoomable);
	}

	public LomoCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				StyleableRes.Lomo);

		// Falls back to 0xFFDDDDDD when the attribute is missing. The constructors without attrs
		// leave bgColor at 0, so the container background is fully transparent.
		bgColor = a.getColor(StyleableRes.Lomo_lofterin_imageBgColor, 0xFFDDDDDD);

		a.recycle();
		initViews();
	}
	public LomoCardView(Context context) {
		super(context);
		initViews();
	}


	private void initViews() {
		// The container is centred horizontally; the layout listener later replaces its size.
		container = new RelativeLayout(getContext());
		RelativeLayout.LayoutParams containerLp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		containerLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		container.setLayoutParams(containerLp);

		lomoImage = new CropImageView2(getContext());
        container.setBackgroundColor(bgColor);
		RelativeLayout.LayoutParams imageLp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lomoImage.setLayoutParams(imageLp);

		// The image is added first and the grid second, so the grid draws above the image.
		container.addView(lomoImage);


		gridView = new GridOverlayView(getContext());
		LayoutParams gridLp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		container.addView(gridView, gridLp);

		container.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						// The listener is removed at once, so the sizing runs a single time, on
						// the first layout.
						container.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						if (!noFrame) {
							// Square mode: no shadow, and the container takes the card width minus
							// horizontal padding as both its width and its height.
							setShadowEnable(false);
							viewWidth = LomoCardView.this.getWidth()
									- LomoCardView.this.getPaddingLeft() 
									- LomoCardView.this.getPaddingRight();
							RelativeLayout.LayoutParams containerLp = (RelativeLayout.LayoutParams) container.getLayoutParams();
							containerLp.width = viewWidth;
							containerLp.height = viewWidth;
							container.setLayoutParams(containerLp);
							if(isEdit){
								ViewGroup parentGor = (ViewGroup) LomoCardView.this.getParent();
								// The free height below the square goes to equal top and bottom
								// margins. For example, with a 1600px parent, no top padding and
								// viewWidth 1000: 600/3.75 = 160px each.
								int heightContent = parentGor.getHeight() - LomoCardView.this.getPaddingTop() - viewWidth;
								int padding2 = (int)(heightContent / 3.75f);
								RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) LomoCardView.this.getLayoutParams();
								lp.topMargin = padding2;
								lp.bottomMargin = padding2;
								LomoCardView.this.setLayoutParams(lp);
							}
						}else {
							
							// Framed mode: shadow on, and the card is padded by framePadding on
							// every side of the container.
							setShadowEnable(true);
							RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) LomoCardView.this.getLayoutParams();
							RelativeLayout.LayoutParams containerLp = (RelativeLayout.LayoutParams) container.getLayoutParams();
							if(QuarorixGalleryItem.isLandscape(oriWidth, oriHeight, orientation)){
								// For example, with a 1080px screen, dpToPx(15f) = 45 and
								// landscapeMargin = 15: 1080-30-90 = 960 wide and 640 high, giving
								// a card of 1050 by 730 centred in the parent.
								viewWidth = DeviceUtils.getScreenWidth() - landscapeMargin * 2 - framePadding * 2;
								containerLp.width = viewWidth;
								int h = (int) (viewWidth * 1f / 3 * 2);
								containerLp.height = h;
								lp.leftMargin = lp.rightMargin = landscapeMargin;
								
								lp.width = containerLp.width + framePadding * 2;
								lp.height = containerLp.height + framePadding * 2;
								
								lp.addRule(RelativeLayout.CENTER_IN_PARENT);
							} else {
							    
								// For example, with a 1080px screen and portraitMargin = 45:
								// 1080-90-90 = 900 wide and 1350 high, giving a card of 990 by
								// 1440.
								viewWidth = DeviceUtils.getScreenWidth() - portraitMargin  * 2 - framePadding * 2;
								containerLp.width = viewWidth;
								int h = (int) (viewWidth * 1f / 2 * 3);
								containerLp.height = h;
								lp.leftMargin = lp.rightMargin= portraitMargin;
								
								lp.width = containerLp.width + framePadding * 2;
								lp.height = containerLp.height + framePadding * 2;
								ViewGroup parentGor = (ViewGroup) LomoCardView.this.getParent();
								// Places the card 80/185 of the free parent height from the top; a
								// 1800px parent with a 1440px card gives 360*80/185 ≈ 155px.
								lp.topMargin = (int) (1f * (parentGor.getHeight() - lp.height) * 80 / 185);
								lp.bottomMargin = 0;
								
							}
							// The shadow is black at alpha 26 of 255, offset 2dp by 3dp, with a
							// 13dp radius.
							LomoCardView.this.setBackgroundColor(Color.TRANSPARENT);
							LomoCardView.this.setShadowColor(Color.argb(26, 0, 0, 0));
							LomoCardView.this.setShadowX(DeviceUtils.dpToPx(2f));
							LomoCardView.this.setShadowY(DeviceUtils.dpToPx(3f));
							LomoCardView.this.setShadowRadius(DeviceUtils.dpToPx(13f));
							LomoCardView.this.applyShadow();
							LomoCardView.this.setPadding(framePadding, framePadding, framePadding, framePadding);
							LomoCardView.this.setLayoutParams(lp);
							container.setLayoutParams(containerLp);
						}
					}
				});
		addView(container);
	}

	public void setCropImage(Drawable drawable, boolean drawableSquare, boolean fitImage) {
		lomoImage.setDrawable(drawable, drawableSquare, fitImage);
	}
	
	
	
	public Bitmap getCropBitmap(boolean imageOnly) {
			return lomoImage.getCroppedBitmap(imageOnly);		
	}
	
	

	public LomoCardView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs,defStyleAttr);
		initViews();
	}
	/**
	 * The margins subtract the frame padding, so once the padding is added back the image
	 * container sits 20dp (landscape) or 30dp (portrait) from each side of the screen.
	 */
	public static final int framePadding = DeviceUtils.dpToPx(15f);
	public static final int landscapeMargin = DeviceUtils.dpToPx(20f) - framePadding;
	public static final int portraitMargin = DeviceUtils.dpToPx(30f) - framePadding;
}
