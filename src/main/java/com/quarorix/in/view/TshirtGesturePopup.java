/*
 * Shows a full-screen, focusable T-shirt gesture tip over a nearly opaque white background, ARGB
 * 0xFAFFFFFF, which is white at alpha 250 of 255. The tip dismisses itself when its content is
 * tapped, and the layout is inflated without a parent.
 */
package com.quarorix.in.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import app.resources.LayoutRes;

public class TshirtGesturePopup extends PopupWindow {

	public TshirtGesturePopup(Context context) {
		super(context);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View contentView = inflater.inflate(LayoutRes.lofterin_tshirt_gesture_tip, null);
		
		contentView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0xFAFFFFFF));
		
		
		setContentView(contentView);
	}
}
