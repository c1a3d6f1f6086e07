/*
 * Square image crop editor, centred in a relative layout at 80% of its width, with a border image
 * shown while a finger is down. The crop and border views are added on the first pre-draw, once
 * the width is known, so getEditWidth and getEditHeight return 0 before then. setEditBitmap loads
 * a bitmap; if both of its sides are under 1360 pixels, the layout intercepts every touch and the
 * crop view cannot be moved.
 */
package com.quarorix.in.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.resources.DrawableRes;
import app.crop.ImageViewTouch;
import app.crop.SquareCropView;

public class PhBookEditView extends RelativeLayout{

	SquareCropView cropView;
	ImageView borderView;
	int width;
	int editSize;
	
	
	public PhBookEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		cropView = new SquareCropView(getContext());
		
		ViewTreeObserver observer = getViewTreeObserver();
		observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			
			@Override
			public boolean onPreDraw() {
				// Runs only once; returning false cancels the current drawing pass, so the views
				// just added are drawn on a later pass.
				getViewTreeObserver().removeOnPreDrawListener(this);
				layoutEditor();
				return false;
			}
		});
	}

	private void layoutEditor() {
		width = getWidth();
		// For example, a width of 1000 gives an 800-pixel square for both views.
		editSize = (int) (width*0.8d);
		
		LayoutParams lp = new LayoutParams(editSize, editSize);
		lp.addRule(CENTER_IN_PARENT);
		addView(cropView,lp);
		borderView = new ImageView(getContext());
		borderView.setImageResource(DrawableRes.lofterin_phbook_edit_border);
		borderView.setVisibility(View.INVISIBLE);
		// The border shares the crop view's params, so it overlays the crop area exactly.
		addView(borderView,lp);
		cropView.setOnFingerDownLisener(new ImageViewTouch.FingerDownListener() {
			
			@Override
			public void onTransform(RectF initRect, RectF resultRect) {
				
			}
			
			@Override
			public void onMotion() {
				
			}
			
			@Override
			public void onFingerStateChanged(final boolean downState) {
				// The border shows only while a finger is down and borders are enabled; any other
				// state change hides it.
				if(borderEnabled && downState){
					borderView.setVisibility(View.VISIBLE);
				}
				else
					borderView.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	public Bitmap getCropBitmap() {
		return cropView.cropBitmap(false);
	}
	
	public Drawable getDrawable() {
		return cropView.getDrawable();
	}

	public int getEditHeight() {
		return editSize;
	}
	
	public int getEditWidth() {
		return editSize;
	}
	
	public float[] getImageViewMatrixValues() {
		float[] arr = new float[9];
		cropView.getImageViewMatrix().getValues(arr);
		return arr;
	}
	
	public ImageView getTouchImage() {
		return cropView;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		// Intercepting keeps touches away from the crop view whenever editing is disabled.
		return !editEnabled;
	}
	
	public void setBorderenable(boolean borderEnabled2) {
		borderEnabled = borderEnabled2;
	}

	public void setEditBitmap(Bitmap drawable) {
		if (drawable != null) {
			setEditEnable(drawable);
			// The edit and minimum sizes are fixed at 1360 whatever the bitmap's size.
			cropView.setMinimumWidth(1360);
			cropView.setMinimumHeight(1360);
			cropView.setEditWidth(1360);
			cropView.setEditHeight(1360);
			cropView.setImageHolder(new RotatedDrawable(new BitmapDrawable(getResources(), drawable),0), false,
					true);
		} else {
			cropView.setImageBitmap(null);
		}
	}

	private boolean editEnabled;
	public void setEditEnable(Bitmap drawable) {
		// Editing is off only when both sides are under 1360; one side at 1360 or more enables it.
		if(drawable.getWidth()<1360 && drawable.getHeight()<1360){
			editEnabled = false;
		}
		else {
			editEnabled = true;
		}
	};

	public void setLastCropMatrix(float[] mValues) {
		cropView.setLastCropMatrix(mValues);
	}

	
	private boolean borderEnabled;

	public void resetCrop() {
		cropView.resetZoom();
	}

}
