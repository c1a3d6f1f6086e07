/*
 * Click handler for the receive-confirm button: it drops the tap if requestLock is already held,
 * and otherwise keeps the lock and shows a confirm popup. The OK path releases the lock through
 * the finishOrder done callback, and the cancel path releases it through
 * CancelDialogClickListener.
 */
package com.quarorix.in.view;

import android.view.View;

import app.dialog.ConfirmPopup;

import com.quarorix.in.util.ActivityUtils;

class ReceiveClickListener implements View.OnClickListener {

	final OrderListAdapter adapter;

	ReceiveClickListener(OrderListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {

		ActivityUtils.trackEvent("inpin_myorder_receiveconfirmclick");
	
		if (!adapter.requestLock.tryAcquire()) {
			return;
		}

		final OrderListAdapter.OrderTag tag = (OrderListAdapter.OrderTag) v.getTag();

		final ConfirmPopup popup = new ConfirmPopup(adapter.activity, null,
				"确认收货吗?", "确认", "取消");

		popup.showWithOkAndCancel(new FinishOrderClickListener(this, tag, popup),
				new CancelDialogClickListener(this, popup));

	}

}
