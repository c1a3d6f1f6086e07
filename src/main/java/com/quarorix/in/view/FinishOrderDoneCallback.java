/*
 * Done callback of the finishOrder request; releasing requestLock here ends the hold that
 * ReceiveClickListener started, so later order actions can acquire it.
 */
package com.quarorix.in.view;

import org.json.JSONObject;

import com.quarorix.in.service.TwoActionTask;

class FinishOrderDoneCallback implements TwoActionTask.OnResultListener {
	final FinishOrderClickListener clickListener;

	FinishOrderDoneCallback(FinishOrderClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void onResult(JSONObject result) {
		clickListener.outer.adapter.requestLock.release();
	}
}
