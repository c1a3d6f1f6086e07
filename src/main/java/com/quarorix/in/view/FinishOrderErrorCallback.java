/*
 * Error callback of the finishOrder request: it shows a toast on the adapter's activity and
 * changes nothing else, so the order keeps its status and the row is not redrawn.
 */
package com.quarorix.in.view;

import org.json.JSONObject;

import com.quarorix.in.service.TwoActionTask;
import com.quarorix.in.util.ActivityUtils;

class FinishOrderErrorCallback implements TwoActionTask.OnResultListener {

	final FinishOrderClickListener clickListener;

	FinishOrderErrorCallback(FinishOrderClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void onResult(JSONObject result) {
		ActivityUtils.showToastWithIcon(
			clickListener.outer.adapter.activity, 
			"确认收货出错", false);
	}
}
