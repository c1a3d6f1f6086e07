/*
 * Handles the cancel button of the receipt confirmation popup: it closes the popup and releases
 * the adapter's requestLock, which ReceiveClickListener took before showing it.
 */
package com.quarorix.in.view;

import android.view.View;

import app.dialog.ConfirmPopup;

class CancelDialogClickListener implements View.OnClickListener {

	final ConfirmPopup popup;
	final ReceiveClickListener outer;

	CancelDialogClickListener(ReceiveClickListener outer, ConfirmPopup popup) {
		this.outer = outer;
		this.popup = popup;
	}

	@Override
	public void onClick(View v) {
		popup.dismiss();
		outer.adapter.requestLock.release();
	}
}
