/*
 * Builds a full-screen, focusable, transparent popup that overlays a gesture hint and closes on
 * any tap. The constructor inflates the tip layout, then sizes the gesture area and places the
 * arrows and the finger icon for one of three cases: image in landscape, image in portrait, or no
 * image. In the no-image case the arrows are hidden and a text prompt is shown above the finger.
 * Positions are computed from the screen size, the status bar height, a fixed 44 dp band at the
 * top and LomoCardView's margins.
 */
package com.quarorix.in.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import com.quarorix.in.util.DeviceUtils;

public class LomoGesturePopup extends PopupWindow {

	private View gestureArea, leftArrow, rightArrow, topArrow, bottomArrow;
	private View lomoFinger;
	private TextView pressEditText;
	
	public LomoGesturePopup(Context context, boolean hasImage, boolean horizontal) {
		super(context);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View contentView = inflater.inflate(LayoutRes.lofterin_lomo_gesture_tip, null);
		gestureArea = contentView.findViewById(ViewIds.gesture_area);
		leftArrow = contentView.findViewById(ViewIds.left_arrow);
		rightArrow = contentView.findViewById(ViewIds.right_arrow);
		topArrow = contentView.findViewById(ViewIds.top_arrow);
		bottomArrow = contentView.findViewById(ViewIds.bottom_arrow);
		lomoFinger = contentView.findViewById(ViewIds.lomo_finger);
		pressEditText = (TextView) contentView.findViewById(ViewIds.press_edit_text);
		
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		// Tapping anywhere on the content dismisses the popup.
		contentView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		
		RelativeLayout.LayoutParams gestureAreaLayoutParams = (RelativeLayout.LayoutParams)gestureArea.getLayoutParams();
		RelativeLayout.LayoutParams topArrowLayoutParams = (RelativeLayout.LayoutParams)topArrow.getLayoutParams();
		RelativeLayout.LayoutParams bottomArrowLayoutParams = (RelativeLayout.LayoutParams)bottomArrow.getLayoutParams();
		RelativeLayout.LayoutParams lomoFingerLayoutParams = (RelativeLayout.LayoutParams)lomoFinger.getLayoutParams();

		// actionBarHeight receives the status bar height, looked up from the platform dimen
		// resource. If that resource is not found, both actionBarHeight and screenHeight stay 0.
		int actionBarHeight = 0;
		int screenHeight = 0;
		//获取状态栏高度
		int statusBarHeightResourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if(statusBarHeightResourceId > 0){
			actionBarHeight = context.getResources().getDimensionPixelSize(statusBarHeightResourceId);
			screenHeight = DeviceUtils.getScreenHeight() - actionBarHeight;
		}
		
		// Landscape: the area spans the screen width less both landscape margins, with height two
		// thirds of the width; a width of 1000 gives a height of 666 after truncation. The top
		// margin centres the area in the space below the 44 dp band, then adds the band and the
		// status bar height.
		if(hasImage && horizontal){
			int height = 0;
			gestureAreaLayoutParams.width = DeviceUtils.getScreenWidth() - LomoCardView.landscapeMargin * 2;
			height = (int)(gestureAreaLayoutParams.width * 1f * 2 / 3);
			gestureAreaLayoutParams.height = height;
			gestureAreaLayoutParams.leftMargin = LomoCardView.landscapeMargin;
			gestureAreaLayoutParams.topMargin = (screenHeight - DeviceUtils.dpToPx(44f) - height) / 2 + DeviceUtils.dpToPx(44f) + actionBarHeight;
			gestureArea.setLayoutParams(gestureAreaLayoutParams);
			
			topArrowLayoutParams.topMargin = DeviceUtils.dpToPx(15f);
			topArrow.setLayoutParams(topArrowLayoutParams);
			
			bottomArrowLayoutParams.bottomMargin = DeviceUtils.dpToPx(15f);
			bottomArrow.setLayoutParams(bottomArrowLayoutParams);
			
			lomoFingerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			// The finger sits a fixed fraction of the free vertical space inside the area,
			// measured using lomoFinger's current height.
			lomoFingerLayoutParams.topMargin = (int)((height - lomoFinger.getHeight()) * 1f * 107 / 194);
			lomoFinger.setLayoutParams(lomoFingerLayoutParams);
		}else if(hasImage && !horizontal){
			int height = 0;
			gestureAreaLayoutParams.width = DeviceUtils.getScreenWidth() - LomoCardView.portraitMargin * 2;
			gestureAreaLayoutParams.leftMargin = LomoCardView.portraitMargin;
			height = (int)(gestureAreaLayoutParams.width * 1f * 3 / 2);
			gestureAreaLayoutParams.height = height;
			gestureAreaLayoutParams.topMargin = (int)((screenHeight - DeviceUtils.dpToPx(44f) - height) * 1f * 80 / 185) + DeviceUtils.dpToPx(44f) + actionBarHeight;
			gestureArea.setLayoutParams(gestureAreaLayoutParams);
			
			RelativeLayout.LayoutParams layoutParams;
			layoutParams = (RelativeLayout.LayoutParams)topArrow.getLayoutParams();
			// In portrait the arrows sit 46 dp in from the area's edges, against 15 dp in
			// landscape.
			layoutParams.topMargin = DeviceUtils.dpToPx(46f);
			topArrow.setLayoutParams(layoutParams);

			layoutParams = (RelativeLayout.LayoutParams)bottomArrow.getLayoutParams();
			layoutParams.bottomMargin = DeviceUtils.dpToPx(46f);
			bottomArrow.setLayoutParams(layoutParams);
			
			lomoFingerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			lomoFingerLayoutParams.topMargin = (int)((height - lomoFinger.getHeight()) * 1f * 221 / 624);
			lomoFinger.setLayoutParams(lomoFingerLayoutParams);
		}else if(!hasImage){
			leftArrow.setVisibility(View.GONE);
			rightArrow.setVisibility(View.GONE);
			topArrow.setVisibility(View.GONE);
			bottomArrow.setVisibility(View.GONE);
			gestureAreaLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			gestureAreaLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
			gestureAreaLayoutParams.topMargin = 0;
			gestureArea.setLayoutParams(gestureAreaLayoutParams);
			
			pressEditText.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams pressEditTextLayoutParams = (RelativeLayout.LayoutParams)pressEditText.getLayoutParams();
			pressEditTextLayoutParams.topMargin = DeviceUtils.dpToPx(210f);
			
			lomoFingerLayoutParams.addRule(RelativeLayout.BELOW, ViewIds.press_edit_text);
			lomoFingerLayoutParams.topMargin = DeviceUtils.dpToPx(20f);
			lomoFinger.setLayoutParams(lomoFingerLayoutParams);
		}
		
		setContentView(contentView);
	}
}
