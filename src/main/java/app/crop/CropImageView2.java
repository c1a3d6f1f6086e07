/*
 * Crop-editing variant of the touch image view: the base-matrix hook has an empty body, the image
 * is scaled to fill the view, zoom is capped from the edit frame size and any saved crop matrix,
 * and double taps are consumed.
 */
package app.crop;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

public class CropImageView2 extends ImageViewTouch
{
	public CropImageView2(Context context)
	{
		super(context);
	}
	
	@Override
	protected void setBaseMatrix(Drawable drawable)
	{
		
	}
	
	/**
	 * The cap is the smaller of the rotated-image-to-frame ratios. For a 2000x1000 image and a
	 * 500x500 frame, that is min(4, 2) = 2. With a saved crop it is divided by that crop's zoom
	 * over fitScale. When both minimum sizes are set and the image is smaller than the frame on
	 * either axis, zoom is pinned at 1.
	 */
	@Override
	protected float computeMaxScale()
	{
		if (minEditWidth == 0 && minEditHeight == 0 && editWidth > 0 && editHeight > 0)
		{
			// 显示定框按照定框算
			float minScale = drawableHolder.getRotatedWidth() * 1.0f / editWidth;
			float minHeightScale = drawableHolder.getRotatedHeight() * 1.0f / editHeight;
			minScale = Math.min(minScale, minHeightScale);
			if (lastCropMatrix != null)
			{
				minScale = minScale / (lastCropMatrix[0] / fitScale);
			}
			return minScale;
		}
		else if (minEditWidth > 0 && minEditHeight > 0 && editWidth > 0 && editHeight > 0)
		{
			if (drawableHolder.getRotatedWidth() < editWidth || drawableHolder.getRotatedHeight() < editHeight)
			{
				return 1;
			}
			
			float minScale = drawableHolder.getRotatedWidth() * 1.0f / editWidth;
			float minHeightScale = drawableHolder.getRotatedHeight() * 1.0f / editHeight;
			minScale = Math.min(minScale, minHeightScale);
			if (lastCropMatrix != null)
			{
				minScale = minScale / (lastCropMatrix[0] / fitScale);
			}
			return minScale;
		}
		return super.computeMaxScale();
	}

	/**
	 * Unlike the base version there is no 3x cap, and fitMode is ignored. The larger ratio always
	 * wins: a 1080x1080 view and a 2000x1000 image give max(0.54, 1.08) = 1.08, so the height
	 * fills and the width overflows.
	 */
	@Override
	protected float computeScale(float viewWidth, float viewHeight, float drawableWidth,
	        float drawableHeight, boolean fitMode)
	{
		
		return Math.max(viewWidth / drawableWidth, viewHeight / drawableHeight);
	}
	
	/**
	 * Returning true reports the gesture as handled and does nothing else.
	 */
	@Override
	public boolean onDoubleTap(MotionEvent event)
	{
		//不响应双击
		return true;
	}
}
