package com.quarorix.in.view.pickview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import app.resources.LayoutRes;
import app.resources.ViewIds;

import org.json.JSONObject;

/**
 * A bottom popup with the three address wheels of AddressPicker and a cancel and a confirm
 * button. Confirm reports the chosen indexes and names; every way of closing the popup reports
 * onPickerClosed.
 */
public class PickView extends PopupWindow {
	private AddressPicker picker;
	private Listener listener;

	public PickView(Context context) {
		super(context);
		View rootView = LayoutInflater.from(context).inflate(LayoutRes.lofterin_distric_pw_layout, null);
		setContentView(rootView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0));
		picker = new AddressPicker(rootView.findViewById(ViewIds.optionspicker));

		rootView.findViewById(ViewIds.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		rootView.findViewById(ViewIds.btnSubmit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					int[] indexes = picker.getSelectedIndexes();
					String[] items = picker.getSelectedItems();
					listener.onIndexChanged(indexes[0], indexes[1], indexes[2]);
					listener.onValueSelected(items[0], items[1], items[2]);
				}
				dismiss();
			}
		});
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				if (listener != null) {
					listener.onPickerClosed();
				}
			}
		});
	}

	/**
	 * Takes effect for the wheels built by the next setData.
	 */
	public void setTextSize(int textSize) {
		picker.setTextSize(textSize);
	}

	/**
	 * Takes effect for the wheels built by the next setData.
	 */
	public void setVisibleCount(int count) {
		picker.setVisibleItems(count);
	}

	public void setData(JSONObject data) {
		picker.loadData(data);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void setSelectedValue(String province, String city, String region) {
		picker.setSelectedItems(province, city, region);
	}

	public void setSelectedIndex(int province, int city, int region) {
		picker.setSelectedIndexes(province, city, region);
	}

	public interface Listener {
		void onIndexChanged(int province, int city, int region);

		void onValueSelected(String province, String city, String region);

		void onPickerClosed();
	}
}
