/*
 * Pairs a drawable with a rotation in degrees and caches a bitmap from it. The bitmap is the
 * drawable's own for a BitmapDrawable, or frame 0 for an AnimationDrawable that has frames, and
 * null otherwise. The rotated size and the rotation matrix are derived from that bitmap, and
 * recycleBitmaps frees the underlying bitmaps.
 */
package com.quarorix.in.view;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class RotatedDrawable {
	private Drawable drawable;
	private int rotation;
	
	/**
	 * Null for other drawable types; in that case the size getters return -1 and the matrix stays
	 * identity.
	 */
	public Bitmap bitmap;
	
	public RotatedDrawable(Drawable drawable) {
		this.drawable = drawable;
		this.rotation = 0;
		
		if(this.drawable instanceof BitmapDrawable)
			bitmap = ((BitmapDrawable)this.drawable).getBitmap();
		else if(this.drawable instanceof AnimationDrawable){
			if(((AnimationDrawable)this.drawable).getNumberOfFrames() > 0){
				bitmap = ((BitmapDrawable)((AnimationDrawable)this.drawable).getFrame(0)).getBitmap();
			}
		}
	}
	
	public RotatedDrawable(Drawable drawable, int rotation) {
		this.drawable = drawable;
		// Normalised modulo 360, so 450 becomes 90; Java keeps the sign, so -90 stays -90.
		// setRotation does not normalise.
		this.rotation = rotation % 360;
		
		if(this.drawable instanceof BitmapDrawable)
			bitmap = ((BitmapDrawable)this.drawable).getBitmap();
		else if(this.drawable instanceof AnimationDrawable){
			if(((AnimationDrawable)this.drawable).getNumberOfFrames() > 0){
				bitmap = ((BitmapDrawable)((AnimationDrawable)this.drawable).getFrame(0)).getBitmap();
			}
		}
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	public Drawable getDrawable() {
		return drawable;
	}
	
	public int getRotation() {
		return rotation;
	}
	
	public void setRotation(int rotation) {
		this.rotation = rotation;
	}
	
	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
		if(this.drawable instanceof BitmapDrawable)
			bitmap = ((BitmapDrawable)this.drawable).getBitmap();
		else if(this.drawable instanceof AnimationDrawable){
			AnimationDrawable animationDrawable = (AnimationDrawable)this.drawable;
			// Unlike the constructors, replacing the drawable here starts the animation.
			animationDrawable.start();
			if(animationDrawable.getNumberOfFrames() > 0){
				bitmap = ((BitmapDrawable)animationDrawable.getFrame(0)).getBitmap();
			}
		}
	}
	
	/**
	 * Moves the bitmap centre to the origin, rotates, then shifts by half the rotated size so the
	 * result fills a box starting at the origin. For a 400x300 bitmap at 90 degrees: translate by
	 * (-200, -150), rotate, then translate by (150, 200).
	 */
	public Matrix getRotationMatrix() {
		Matrix matrix = new Matrix();

		if(rotation != 0 && bitmap != null) {
			matrix.preTranslate(-(bitmap.getWidth() / 2), -(bitmap.getHeight() / 2));
			matrix.postRotate(rotation);
			matrix.postTranslate(getRotatedWidth() / 2, getRotatedHeight() / 2);
		}

		return matrix;
	}

	/**
	 * True for odd multiples of 90: 90 and 270 give true, 180 gives false, and 45 gives 0 and
	 * counts as no quarter turn.
	 */
	public boolean isQuarterTurn() {
		return (((rotation / 90) % 2) != 0);
	}

	public int getRotatedHeight() {
		if(bitmap == null) return -1;
		return isQuarterTurn() ? bitmap.getWidth() : bitmap.getHeight();
	}

	public int getRotatedWidth() {
		if(bitmap == null) return -1;
		return isQuarterTurn() ? bitmap.getHeight() : bitmap.getWidth();
	}
	
	/**
	 * Stops an animation and recycles each frame's bitmap. Afterwards the bitmap field still
	 * refers to a recycled bitmap.
	 */
	public void recycleBitmaps() {
		if(drawable != null){
			if(drawable instanceof BitmapDrawable){
				((BitmapDrawable)drawable).getBitmap().recycle();
			}else if(drawable instanceof AnimationDrawable){
				AnimationDrawable animationDrawable = (AnimationDrawable)drawable;
				animationDrawable.stop();
				int totalFrame = animationDrawable.getNumberOfFrames();
				for(int i=0; i<totalFrame; i++){
					((BitmapDrawable)animationDrawable.getFrame(i)).getBitmap().recycle();
				}
			}
			
			drawable = null;
		}
	}
}
