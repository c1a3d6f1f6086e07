/*
 * Success callback of the finishOrder request: it sets the tagged order to status 4, which
 * statusToText names delivered, and redraws only that order's row by its stored position.
 */
package com.quarorix.in.view;

import org.json.JSONObject;

import com.quarorix.in.service.TwoActionTask;

class FinishOrderSuccessCallback implements TwoActionTask.OnResultListener {

	final FinishOrderClickListener clickListener;

	FinishOrderSuccessCallback(FinishOrderClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void onResult(JSONObject result) {
		clickListener.tag.order.setStatus(4);
		clickListener.outer.adapter.notifyItemChanged(clickListener.tag.position);
	}
}
