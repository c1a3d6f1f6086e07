/*
 * Builds a photo tile: the picture fills the view, a footer strip sits at the bottom, and a count
 * label sits over it with minus and plus buttons on either side of an invisible centre anchor. The
 * count itself lives in the NumberOperation set by the caller. Each button click reads it with
 * getCount, writes the new value back with setCount, then copies it into the label. Until
 * setNumberOperation is called, both buttons do nothing. Dropping to zero opens a popup that
 * either restores the count to 1 or calls confirmRemove.
 */
package com.quarorix.in.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources.DrawableRes;
import app.resources.ViewIds;
import app.dialog.ConfirmPopup;

import com.quarorix.in.util.ActivityUtils;
import com.quarorix.in.util.DeviceUtils;

/**
 * 这里要做的事有：0. 拼接好各小部件
 * 1.点数字，不做出反应，点减号，做减一操作，点加号，做加一操作
 * 2.计数减到0，弹窗确认是否移除图片 3.计数小于9999，点加号，计数加一，反之不加
 */
public class WashCounterView extends RelativeLayout {

	private ImageView imageView;
	private TextView countText;
	/**
	 * Owner of the real count; it may be null until setNumberOperation, so both click handlers
	 * check it first.
	 */
	private NumberOperation operation;
	private ImageView plusButton;
	private ImageView minusButton;
	private View dummyView;
	private int padding = DeviceUtils.dpToPx(25);
	/**
	 * Subtracts padding, which comes from the same dpToPx(25) call, so the difference cancels.
	 * Only the offsets below stay, such as the label's extra 1.5dp downward shift.
	 */
	private int bottomGap = DeviceUtils.dpToPx(25) - padding;

	public WashCounterView(Context context) {
		super(context);
		initViews();
	}

	public ImageView getImageView() {
		return imageView;
	}

	public void setImageBitmap(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}

	public void setImageDrawable(Drawable drawable) {
		imageView.setImageDrawable(drawable);
	}

	public void setNumberOperation(NumberOperation operation) {
		this.operation = operation;
	}

	/**
	 * Called once from the constructor, so every child view exists before any setter or click can
	 * reach it.
	 */
	private void initViews() {
		imageView = new ImageView(getContext());
		RelativeLayout.LayoutParams ivlp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		imageView.setLayoutParams(ivlp);

		countText = new TextView(getContext());
		RelativeLayout.LayoutParams countTextlp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		countTextlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		countTextlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		countTextlp.bottomMargin = bottomGap - DeviceUtils.dpToPx(1.5f);
		countText.setLayoutParams(countTextlp);
		countText.setId(ViewIds.lofterin_photo_wash_number);
		countText.setText("0");
		countText.setTextColor(0xffffffff);
		countText.setTextSize(8f);
		countText.setShadowLayer(DeviceUtils.dpToPx(3f), 0f, 0f, 0x33000000);
		countText.setPadding(padding, padding, padding, padding);
		// Takes the tap on the number and does nothing with it, as rule 1 above requires.
		countText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		dummyView = new View(getContext());// 用于制作左减右加
		// This 1x10 spacer is centred at the bottom and given an id so the buttons can be placed
		// LEFT_OF and RIGHT_OF it. The 45dp margins then set each button's distance from the
		// centre.
		RelativeLayout.LayoutParams dummyViewlp = new RelativeLayout.LayoutParams(
				1, 10);
		dummyViewlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		dummyViewlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		dummyViewlp.bottomMargin = bottomGap;
		dummyView.setLayoutParams(dummyViewlp);
		dummyView.setId(ViewIds.lofterin_dummy_view);
		dummyView.setBackgroundColor(Color.TRANSPARENT);
		countText.setPadding(padding, padding, padding, padding);

		minusButton = new ImageView(getContext());
		RelativeLayout.LayoutParams minusButtonlp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		minusButtonlp.addRule(RelativeLayout.LEFT_OF, dummyView.getId());
		minusButtonlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		minusButtonlp.rightMargin = DeviceUtils.dpToPx(45);
		minusButtonlp.bottomMargin = bottomGap;
		minusButton.setLayoutParams(minusButtonlp);
		minusButton.setImageDrawable(getResources().getDrawable(
				DrawableRes.lofterin_minus_icon));
		minusButton.setPadding(padding, padding, padding, padding);

		plusButton = new ImageView(getContext());
		RelativeLayout.LayoutParams plusButtonlp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		plusButtonlp.addRule(RelativeLayout.RIGHT_OF, dummyView.getId());
		plusButtonlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		plusButtonlp.leftMargin = DeviceUtils.dpToPx(45);
		plusButtonlp.bottomMargin = bottomGap;
		plusButton.setLayoutParams(plusButtonlp);
		plusButton.setImageDrawable(getResources().getDrawable(
				DrawableRes.lofterin_plus_icon));
		plusButton.setPadding(padding, padding, padding, padding);

		// 添加图层
		addView(imageView);
		ImageView footerImageView = new ImageView(getContext());
		LayoutParams footerImageViewlp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		footerImageViewlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		footerImageView.setLayoutParams(footerImageViewlp);
		footerImageView.setImageResource(DrawableRes.lofterin_wash_photo_foot);
		footerImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(footerImageView, footerImageViewlp);
		addView(countText, countTextlp);
		addView(dummyView, dummyViewlp);
		addView(minusButton, minusButtonlp);
		addView(plusButton, plusButtonlp);

		// 编写监听事件
		minusButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (operation == null) {
					return;
				}
				int count = operation.getCount();
				// A count that is already zero or below is not changed here.
				if (count > 0) {
					operation.setCount(--count);
					countText.setText(String.valueOf(count));
				}
				// Also true when the count was already zero before the tap. For example, 1 is
				// decremented and saved as 0, then the popup opens; tapping minus again at 0 opens
				// the popup again.
				if (count == 0) {
					ActivityUtils.trackEvent("inpin_imgreview_6inpic_removeimgclick");
					ConfirmPopup popup = new ConfirmPopup(getContext(), "移除图片",
							"你想放弃冲印这张图片吗?", "留着它", "是的");
					popup.showWithOkAndCancel(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// 点击留着它
							popup.dismiss();
							// Keeping the image puts both the owner and the label back to 1, not
							// to the value before the tap.
							operation.setCount(1);
							countText.setText(String.valueOf(1));
						}
					}, new OnClickListener() {

						@Override
						public void onClick(View v) {
							// 点击是的
							ActivityUtils.trackEvent("inpin_imgreview_6inpic_removeimgconfirmclick");
							// The view does not remove itself; removal is left to the owner.
							operation.confirmRemove();
							popup.dismiss();
						}
					});

				}
			}
		});

		plusButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (operation == null) {
					return;
				}
				int count = operation.getCount();
				// Caps the count at 9999: 9998 becomes 9999, and taps at 9999 change nothing.
				if (count < 9999) {
					operation.setCount(++count);
					countText.setText(String.valueOf(count));
				}
			}
		});
	}

	/**
	 * Only updates the label and never calls operation.setCount, so the caller must keep the
	 * owner's count in step.
	 */
	public void setCount(int i) {
		countText.setText(String.valueOf(i));
	}

	/**
	 * getCount is read on every tap, so it must return the latest value the view wrote through
	 * setCount.
	 */
	public interface NumberOperation {

		int getCount();

		void setCount(int count);

		void confirmRemove();

	}
}
