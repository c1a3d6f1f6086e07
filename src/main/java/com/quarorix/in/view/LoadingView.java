/*
 * Image view whose background frame animation runs only while the view is visible: hiding stops it
 * at once, and showing starts it on a later pass of the message loop.
 */
package com.quarorix.in.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class LoadingView extends ImageView{
	AnimationDrawable frameAnimation;
	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The background, which comes from the attributes, must be an AnimationDrawable, or this
		// cast throws.
		frameAnimation = (AnimationDrawable) getBackground();
	}

	public LoadingView(Context context) {
		super(context);
		frameAnimation = (AnimationDrawable) getBackground();
	}
	
	@Override
	public void setVisibility(int visibility) {
		if(visibility == View.GONE || visibility == View.INVISIBLE){
			if(frameAnimation.isRunning())
				frameAnimation.stop();
		}
		else if(visibility == View.VISIBLE){
			// Start is posted rather than called directly, so it runs after the current call has
			// returned.
			post(new Runnable() {
				@Override
				public void run() {
					if(!frameAnimation.isRunning())
						frameAnimation.start();
				}
			});
		}
		if(getVisibility()!=visibility)
			super.setVisibility(visibility);
	}
}
