/*
 * Shows a custom toast for a broadcast that carries a "msg" extra, with an optional ok/error icon
 * and a duration flag, and uses DebounceGuard to drop a message while the same text is still
 * pending.
 */
package com.quarorix.in.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.resources.DrawableRes;
import app.resources.LayoutRes;
import app.resources.ViewIds;

import com.quarorix.in.util.DebounceGuard;
import com.quarorix.in.util.DeviceUtils;

public class ToastBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent data) {
		String msg = data.getStringExtra("msg");
		boolean ok = data.getBooleanExtra("ok", false);
		DebounceGuard idbp = DebounceGuard.getInstance();
		// skip a message that is already being shown
		if (!TextUtils.isEmpty(msg) && !idbp.isPending(msg)) {
			// Records the text so that a repeat arriving while it is pending is skipped.
			idbp.addTemporary(msg);
			View custom_toast = LayoutInflater.from(context).inflate(LayoutRes.lofterin_custom_toast, null);
			ImageView toast_image = (ImageView) custom_toast.findViewById(ViewIds.toast_image);
			// The icon appears only when the sender set "ok"; without that extra it is hidden
			// instead of defaulting to the error icon.
			if(data.hasExtra("ok")) {
				toast_image.setImageResource(ok ? DrawableRes.lofterin_toast_tip_ok : DrawableRes.lofterin_toast_tip_error);
			}
			else {
				toast_image.setVisibility(View.GONE);
			}
			TextView toast_text = (TextView) custom_toast.findViewById(ViewIds.toast_text);
			toast_text.setText(msg);
			toast_text.setGravity(Gravity.CENTER);
			int dura = data.getIntExtra("duration", Toast.LENGTH_SHORT);
			Toast toast = new Toast(context);
			toast.setView(custom_toast);
			// Model M040 gets a 16 dp vertical offset; every other device is centered with no
			// offset.
			if ("M040".equalsIgnoreCase(android.os.Build.MODEL)) {
				toast.setGravity(Gravity.CENTER, 0, DeviceUtils.dpToPx(16.0F));
			}
			else{
				toast.setGravity(Gravity.CENTER, 0, 0);	
			}
			// Any nonzero duration, such as 1 or 5, gives LENGTH_LONG; 0 or a missing extra gives
			// LENGTH_SHORT.
			toast.setDuration(dura != 0 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
			toast.show();
		}
	}

}
