/*
 * Runs when the receipt confirmation popup is accepted. It sends a finishOrder request for the
 * tagged order through a TwoActionTask whose three callbacks update the row, report errors and
 * free the lock. The requestLock was taken by ReceiveClickListener and stays held until
 * FinishOrderDoneCallback releases it.
 */
package com.quarorix.in.view;

import android.view.View;

import app.dialog.ConfirmPopup;

import com.quarorix.in.service.TwoActionTask;

import java.util.HashMap;
import java.util.Map;

class FinishOrderClickListener implements View.OnClickListener {

	final OrderListAdapter.OrderTag tag;
	final ReceiveClickListener outer;
	final ConfirmPopup popup;

	FinishOrderClickListener(ReceiveClickListener outer, OrderListAdapter.OrderTag tag, ConfirmPopup popup) {
		this.outer = outer;
		this.tag = tag;
		this.popup = popup;
	}

	@Override
	public void onClick(View v) {
		Map<String, String> query = new HashMap<String, String>();
		query.put("method", "finishOrder");
		query.put("orderId", "" + tag.order.getId());

		outer.adapter.request = new TwoActionTask(outer.adapter.activity,
				outer.adapter.apiPath,
				query, null, null,
				new FinishOrderSuccessCallback(this),
				new FinishOrderErrorCallback(this),
				new FinishOrderDoneCallback(this));

		popup.dismiss();
		outer.adapter.request.execute();
	}
}
