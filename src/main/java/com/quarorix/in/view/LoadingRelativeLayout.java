/*
 * Relative layout that adds a loading view when constructed and keeps that view's visibility
 * matching its own, both on every pre-draw pass and whenever setVisibility is called.
 */
package com.quarorix.in.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import app.resources.LayoutRes;

public class LoadingRelativeLayout extends RelativeLayout{

	View loadingView;
	public LoadingRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLoadingView(context);
	}

	public LoadingRelativeLayout(Context context) {
		super(context);
		initLoadingView(context);
	}
	
	private void initLoadingView(Context context) {
		// Inflated without a parent, so the view gets only the wrap-content size passed here.
		addView(loadingView = LayoutInflater.from(context).inflate(LayoutRes.lofterin_loadingview, null),LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		
		ViewTreeObserver oberver = getViewTreeObserver();
		oberver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			
			@Override
			public boolean onPreDraw() {
				// Runs before every frame, so the loading view follows this layout's visibility
				// even between setVisibility calls; returning true lets the frame draw.
				if(getVisibility()==View.VISIBLE){
					loadingView.setVisibility(View.VISIBLE);
				}else{
					loadingView.setVisibility(View.INVISIBLE);
				}
				return true;
			}
		});
	}

	@Override
	public void setVisibility(int visibility) {
		// super is called only on a real change; the loading view becomes INVISIBLE, not GONE, for
		// both hidden states.
		if(getVisibility()!=visibility)
			super.setVisibility(visibility);
		if(visibility ==View.GONE || visibility == View.INVISIBLE)
			loadingView.setVisibility(View.INVISIBLE);
		else if(visibility == View.VISIBLE){
			loadingView.setVisibility(View.VISIBLE);
		}
	}


}
