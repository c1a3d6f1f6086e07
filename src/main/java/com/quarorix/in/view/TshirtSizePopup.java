/*
 * Shows a full-screen popup holding a size table built from a JSON string. The constructor
 * inflates the layout and makes both the cancel layer and the close icon dismiss the popup. It
 * sizes the bottom bar from the real display height, then fills the header cells from the "title"
 * object. After that it appends a dashed divider and a row for each "content" entry. Each bind
 * method parses json on its own, and any parse or cast failure is printed and stops filling at
 * that point.
 */
package com.quarorix.in.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.resources.ColorRes;
import app.resources.DrawableRes;
import app.resources.LayoutRes;
import app.resources.ViewIds;

import com.quarorix.in.util.DeviceUtils;

public class TshirtSizePopup extends PopupWindow {
	/**
	 * Assigned in the constructor before bindTitle and bindContent run, since both write into it.
	 */
	TableLayout tableLayout;

	/**
	 * Raw JSON that must hold a "title" object and a "content" array.
	 */
	public String json;

	public TshirtSizePopup(Context context, String json) {
		super(context);
		this.json = json;

		View contentView = LayoutInflater.from(context).inflate(
				LayoutRes.lofterin_tshirt_size_pop_layout, null);
		View cancleLayer = contentView.findViewById(ViewIds.rl_cancle_layer);
		cancleLayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		View iv_close = contentView.findViewById(ViewIds.iv_close);
		iv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Both dimensions are MATCH_PARENT, so the popup covers the whole window and the cancel
		// layer can catch taps outside the table.
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

		setFocusable(true);
		setContentView(contentView);

		View view = contentView.findViewById(ViewIds.bottom_bar);
		// Width is the full screen width and height is a quarter of getPopupHeight, using integer
		// division, so a difference of 126 px gives 31 px.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DeviceUtils.getScreenWidth(),
				getPopupHeight(context) / 4);

		view.setLayoutParams(layoutParams);

		setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(ColorRes.lofterin_tshirt_pop_window_bg)));

		tableLayout = (TableLayout) contentView.findViewById(ViewIds.tshirt_info_table);

		// Title cells come from the inflated header, and content rows are appended after whatever
		// children the table already has.
		bindTitle();
		bindContent(context);
	}

	private void bindTitle() {
		try {
			JSONObject jo = new JSONObject(json);
			JSONObject title = jo.getJSONObject("title");

			// get throws JSONException on a missing key, which is caught below, so every cell
			// after that key keeps its layout text. Numbers are shown through toString.
			setCellText(tableLayout,ViewIds.tv_tee_title_unit,title.get("unit").toString());
			setCellText(tableLayout,ViewIds.tv_tee_title_cloth,title.get("cloth").toString());
			setCellText(tableLayout,ViewIds.tv_tee_title_sleeve,title.get("sleeve").toString());
			setCellText(tableLayout,ViewIds.tv_tee_title_shoulder,title.get("shoulder").toString());
			setCellText(tableLayout,ViewIds.tv_tee_title_chest,title.get("chest").toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void bindContent(Context context) {
		JSONObject jo;
		try {
			jo = new JSONObject(json);
			JSONArray sizeContentArr = jo.getJSONArray("content");
			for (int i = 0; i < sizeContentArr.length(); i++) {
				// A non-object element throws ClassCastException, which the generic catch handles,
				// ending the loop while keeping rows already added.
				JSONObject sizeContent = (JSONObject) sizeContentArr.get(i);

				// Dashed divider row placed above each size row
				View view = new View(context);
				int px = DeviceUtils.dpToPx(2.0F);
				TableLayout.LayoutParams params = new TableLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, px);
				view.setBackgroundResource(DrawableRes.lofterin_tshirt_dash_divider);
				view.setLayoutParams(params);

				TableRow tableRow = (TableRow) (LayoutInflater.from(context)
						.inflate(LayoutRes.lofterin_tshirt_info_table_row, tableLayout, false));
				setCellText(tableRow,ViewIds.tv_unitName,sizeContent.get("unitName").toString());
				setCellText(tableRow,ViewIds.tv_unitDetail,sizeContent.get("unitDetail").toString());
				setCellText(tableRow,ViewIds.tv_cloth,sizeContent.get("cloth").toString());
				setCellText(tableRow,ViewIds.tv_sleeve,sizeContent.get("sleeve").toString());
				setCellText(tableRow,ViewIds.tv_shoulder,sizeContent.get("shoulder").toString());
				setCellText(tableRow,ViewIds.tv_chest,sizeContent.get("chest").toString());
				// The row is added only after all six cells are set, so a row that fails midway
				// never appears. Adding the divider first puts a dashed line above each size row.
				tableLayout.addView(view);
				tableLayout.addView(tableRow);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Throws if the id is missing or not a TextView; inside the bind methods this is swallowed by
	 * their catch.
	 */
	public void setCellText(View view, int textViewId, String text) {
		((TextView) (view.findViewById(textViewId))).setText(text);
	}
	public static int getPopupHeight(Context context)
	{
		// Example: a real height of 1920 and a reported screen height of 1794 give 126.
		return getRealScreenHeight(context) - DeviceUtils.getScreenHeight();
	}
	// Full display height read through Display.getRealMetrics via reflection; 0 if that fails
	public static int getRealScreenHeight(Context mContext) {
		int heightpixels = 0;
		Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();  
		DisplayMetrics dm = new DisplayMetrics();  
		try
		{
			// Looks up getRealMetrics reflectively and fills dm in place; any failure leaves
			// heightpixels at 0.
			Class<?> clazz = Class.forName("android.view.Display");  
			Method method = clazz.getMethod("getRealMetrics", DisplayMetrics.class);  
			method.invoke(display, dm);     
			heightpixels = dm.heightPixels;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return heightpixels;
	}
}
