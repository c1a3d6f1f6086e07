/*
 * Bridges JavaScript in a WebView to the tracker: one method returns the stored user data as JSON
 * with a "userId" added, preferring the tracker's user id over the device id; the other passes an
 * H5 event message on to the tracker.
 */
package com.netease.mobidroid;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.netease.mobidroid.log.Logger;

import org.json.JSONObject;

public class AppWebViewInterface {
	private static final String TAG = "DA.AppWebViewInterface";

	private Context context;
	private JSONObject userData;

	AppWebViewInterface(Context context, JSONObject userData) {
		this.context = context;
		this.userData = userData;
	}

	@JavascriptInterface
	public String hubbledata_call_app() {

		try {
			// A null map is replaced once and then kept, so later calls update the same object.
			if (this.userData == null) {
				this.userData = new JSONObject();
			}
			DATracker tracker = DATracker.getInstance();
			String deviceId = DeviceIdProvider.getDeviceId(context);
			String distinctId = deviceId;
			if (tracker != null) {
				distinctId = tracker.getUserId();
			}
			// Fall back to the device id when no user id is set
			if (TextUtils.isEmpty(distinctId)) {
				distinctId = deviceId;
			}

			userData.put("userId", distinctId);
			return userData.toString();
		} catch (Exception e) {
			// Any failure is only logged, and JavaScript receives null.
			Logger.error(TAG, e.getMessage());
		}
		return null;
	}

	@JavascriptInterface
	public boolean hubbledata_track(String message) {
		Logger.debug(TAG, "receive js data->" + message);
		DATracker.getInstance().trackH5Event(message);
		return true;
	}
}
