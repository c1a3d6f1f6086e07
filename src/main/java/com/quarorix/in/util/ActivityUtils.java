/*
 * Static helpers for an Android client. The main groups are HTTP GET/POST wrappers, drawable,
 * keyboard, clipboard and dialog helpers, and analytics tracking that only fires in non-debuggable
 * builds. Every request path first calls isNetworkAvailable, which also records the network type
 * in HttpUtils.networkTypeName. On failure a request path calls showToastWithIcon, which sends an
 * intent with action com.quarorix.in.util.ToastBroadcastUtil instead of showing a toast itself, so
 * a registered receiver does the display. Static mutable state (the last network-error time and a
 * saving-toast flag) is shared by every caller.
 */
package com.quarorix.in.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.http.HttpUtils;
import app.roundimage.RoundedBitmapDrawable;

import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.entity.VisitorInfo;
import com.quarorix.in.sdk.QuarorixInSDK;
import com.netease.mobidroid.DATracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActivityUtils {
	/**
	 * Time in ms of the last NETWORKMSG toast actually broadcast. Starting at 0 means the first
	 * one always passes the one-minute throttle in showToastWithIcon.
	 */
	private static long last_network_error_timestamp = 0L;

	public static int TOAST_DURATION = 3000;
	/**
	 * Written only by isNetworkAvailable: false with no active network or when Wi-Fi is up, true
	 * when mobile connects while the recorded type was Wi-Fi.
	 */
	private static boolean SHOW_SAVING_TOAST = true;
	public static final String NETWORKMSG = "网络异常";
	public static final String REQUESTFAILEDMSG = "获取数据失败，请稍后重试";
	
	/**
	 * Uses the legacy text-only android.text.ClipboardManager, then broadcasts a success toast.
	 */
	public static void copy2Clipboard(Context context, String content){
	    ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE); 
	    cmb.setText(content); 
		showToastWithIcon(context, "复制成功", true);
	}

	/**
	 * Builds a circular drawable from the bitmap. Border width and colour are applied only when
	 * borderWidth is positive, so with 0 or less borderCorlor is ignored too.
	 */
	public static RoundedBitmapDrawable getCircleDrawable(Bitmap bitmap,  int borderWidth, int borderCorlor){
		RoundedBitmapDrawable result = new RoundedBitmapDrawable(bitmap);
		if (borderWidth > 0){
			result.setBorderWidth(borderWidth);
			result.setBorderColor(borderCorlor);
		}
	    result.setOval(true);
	    result.setDither(true);
		return result;
	}
	/**
	 * Same as the three-argument overload but with no border at all.
	 */
	public static RoundedBitmapDrawable getCircleDrawable(Bitmap bitmap){
		RoundedBitmapDrawable result = new RoundedBitmapDrawable(bitmap);
	    result.setOval(true);
	    result.setDither(true);
		return result;
	}
	
	/**
	 * Rounded-rectangle variant: setOval(false) makes cornerRadius govern the shape instead of an
	 * ellipse.
	 */
	public static RoundedBitmapDrawable getRoundCornerDrawable(Bitmap bitmap, int cornerRadius){
		RoundedBitmapDrawable result = new RoundedBitmapDrawable(bitmap);
	    result.setDither(true);
	    result.setOval(false);
		result.setCornerRadius(cornerRadius);
		return result;
	}

	/**
	 * Posts the hide to the UI thread because focus and input-method calls belong there. When
	 * called from a background thread, the keyboard hides after this returns, not before.
	 */
	public static void hideSoftInputFromWindow(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				 syncHideSoftInputFromWindow(activity);
			}
		});
	}

	/**
	 * Authorized GET with no base URL, delegating through the private three-argument overload to
	 * the four-argument one.
	 */
	public static String getDataFromServer(Context context, String url) {
		return getDataFromServer(context, url, true);
	}

	/**
	 * Parameter order here is (baseUrl, url), the reverse of the four-argument overload's (url,
	 * ..., baseUrl).
	 */
	public static String getDataFromServer(Context context, String baseUrl, String url) {
		return getDataFromServer(context, url, true, baseUrl);
	}

	private static String getDataFromServer(Context context, String url, boolean needAuthorization)
	{
		return getDataFromServer(context, url,needAuthorization, null);
	}
	
	/**
	 * Returns the body, or null when offline, when the request throws, or when the body signals an
	 * auth failure. The offline and exception cases also broadcast a toast, so callers must treat
	 * null as "no usable data" without showing their own error.
	 */
	public static String getDataFromServer(Context context, String url, boolean needAuthorization, String baseUrl)
	{
		String retVal = null;
		if (!isNetworkAvailable(context)) {
			showToastWithIcon(context, NETWORKMSG, false);
		} else {
			try {
				retVal = HttpUtils.get(url, baseUrl);
				// Plain substring checks on the raw body, not JSON parsing, so any response
				// mentioning token_expired anywhere, even inside a data field, is discarded.
				if (retVal.contains("token_expired"))
				{
					retVal = null;
				}
				else if (retVal.contains("\"status\":401"))
				{
					retVal = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToastWithIcon(context, REQUESTFAILEDMSG, false);
			}
		}
		return retVal;
	}

	/**
	 * All public POST overloads end in postDataToServerInternal. The value -1 for both timeouts is
	 * passed straight to HttpUtils.post.
	 */
	public static String postDataToServer(Context context, String url, Map<String, String> params)
	{
		return postDataToServer(context, null, url, params, true);
	}

	public static String postDataToServer(Context context, String hostname, String url, Map<String, String> params)
	{
		return postDataToServer(context, hostname, url, params, true);
	}
	
	public static String postDataToServer(Context context, String url, Map<String, String> params, Map<String, String> headers) {
		return postDataToServerInternal(context, null, url, params, true, -1, -1, headers);
	}

	public static String postDataToServer(Context context, String hostname, String url, Map<String, String> params, boolean needAuthorization)
	{
		return postDataToServerInternal(context, hostname, url, params,needAuthorization, -1, -1, null);
	}
	
	public static String postDataToServer(final Context context, String url, Map<String, String> params, int connectTimeout, int readTimeout)
	{
		return postDataToServerInternal(context, null, url, params, true, connectTimeout, readTimeout, null);
	}
	
	/**
	 * Sends an empty parameter map plus an If-Modified-Since header holding lastUpdate as a
	 * decimal string, e.g. 1500 becomes "1500". A non-null headers map from the caller is modified
	 * in place.
	 */
	public static String postDataToServer(final Context context, String url,  Map<String, String> headers, long lastUpdate){
		if(headers == null){
			headers = new HashMap<String, String>();
		}
		headers.put("If-Modified-Since", String.valueOf(lastUpdate));
		return postDataToServer(context, url, new HashMap<String, String>(), headers);
	}

	/**
	 * Same flow as the GET path: offline gives NETWORKMSG and null, and auth-failure bodies give
	 * null. On an exception the toast is posted to the UI thread when the context is an Activity,
	 * otherwise sent from the current thread.
	 */
	private static String postDataToServerInternal(final Context context,String hostname, String url, Map<String, String> params,boolean needAuthorization, int connectTimeout, int readTimeout, Map<String, String> headers)
	{
		String retVal = null;
		if (!isNetworkAvailable(context)) {
			showToastWithIcon(context, NETWORKMSG, false);
		} else {
			try {
				retVal = HttpUtils.post(url, hostname, params,connectTimeout, readTimeout, headers);
				if(retVal.contains("token_expired"))
				{
					retVal = null;
				}
				else if (retVal.contains("\"status\":401"))
				{
					retVal = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (context instanceof Activity) {
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showToastWithIcon(context, REQUESTFAILEDMSG, false);
						}
					});
				} else {
					showToastWithIcon(context, REQUESTFAILEDMSG, false);
				}
			}
		}
		return retVal;
	}

	/**
	 * POSTs once. If a token provider exists and meta.status is 403, it fetches a fresh token
	 * synchronously, stores it in the SDK config and VisitorInfo, and retries once. A body that
	 * isn't JSON or lacks meta is caught and the first result returned unchanged.
	 */
	public static String postDataToServerRefreshToken(Context context, String url, Map<String, String> params)
	{
		String result = postDataToServer(context, url, params);

		if (QuarorixInApplication.getInstance().getTokenProvider()==null)
		{
			return result;
		}

		try
		{
			JSONObject obj = new JSONObject(result);
			JSONObject meta = obj.getJSONObject("meta");
			if (meta.getInt("status") == 403)
			{
				// token maybe expired
				String userToken = QuarorixInApplication.getInstance().getTokenProvider().getTokenSync();
				// An empty token means the refresh produced nothing usable: only a toast is shown
				// and the 403 response is returned as is.
				if (TextUtils.isEmpty(userToken)) {
					showToastWithIcon(context, "您的身份信息存在异常，请退出重试", false);
				} else {
				
					showToastWithIcon(context, "您的身份信息过期，已更新", false);
					QuarorixInSDK.getInstance().getConfig().setUserToken(userToken);
					VisitorInfo.setUserToken(userToken);

					// Written into the caller's map, so params must be mutable. The retry's result
					// replaces the 403 one whatever its status, and no further retry follows.
					params.put("checkRemote", "1");
					
					result = postDataToServer(context, url, params);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Shows an alert whose single button just dismisses it. Builder.show needs the UI thread and a
	 * live Activity.
	 */
	public static void showAlertDialog(Activity context, String title,
			String msg) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context).setIcon(
				android.R.drawable.ic_dialog_alert)
				.setTitle(title).setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		alertDialogBuilder.create().show();
	}

	/**
	 * Focuses the field and puts the cursor at the end of the text before asking the input method,
	 * with no flags, to show the keyboard.
	 */
	public static void showSoftInput4EditText(EditText editText) {
		editText.requestFocus();
		Editable content = editText.getText();
		if (content instanceof Spannable)
		{
			Spannable spanText = (Spannable) content;
			Selection.setSelection(spanText, content.length());
		}  
		InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, 0);
	}

	/**
	 * Ignores null or whitespace-only text. Unlike showToastWithIcon, the broadcast carries only
	 * msg, with no ok or duration extras.
	 */
	public static void showToast(Context context, String str) {
		if (str == null || "".equals(str.trim()))
		{
			return;
		}
		
		Intent i = new Intent("com.quarorix.in.util.ToastBroadcastUtil");
		i.putExtra("msg", str);
		context.sendBroadcast(i);
	}
	
	public static void showToastWithIcon(Context context, String str, boolean success) {
		showToastWithIcon(context, str, success, 0);
	}
	
	/**
	 * Blank text is dropped and NETWORKMSG is limited to one per 60000 ms. E.g. sent at t=0, a
	 * second at t=30000 is dropped, a third at t=61000 goes out and resets the clock. A null
	 * context skips the send but the timestamp is still updated.
	 */
	public static void showToastWithIcon(Context context, String str, boolean success, int duration) {
		if (str == null || "".equals(str.trim()))
		{
			return;
		}
		
		long current = System.currentTimeMillis();
		// Compares references, so the throttle applies when callers pass the NETWORKMSG constant
		// itself.
		if(NETWORKMSG == str){
			if(current - last_network_error_timestamp < 60000){
				// 网络异常提示一分钟内只弹一次
				return;
			}else{
				last_network_error_timestamp = current;
			}
		}
		Intent i = new Intent("com.quarorix.in.util.ToastBroadcastUtil");
		i.putExtra("ok", success);
		i.putExtra("msg", str);
		i.putExtra("duration", duration);
		if(context != null){
			context.sendBroadcast(i);
		}
		
		
	}
	
	/**
	 * The context argument isn't used; the service comes from the application instance. Wi-Fi is
	 * checked last, so when both radios are up HttpUtils.networkTypeName ends as the Wi-Fi type.
	 * The result is the active network's isAvailable.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) QuarorixInApplication
				.getInstance().getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity.getActiveNetworkInfo() == null) {
			SHOW_SAVING_TOAST = false;
			return false;
		}

		// getNetworkInfo can return null for a radio the device lacks, hence the null check before
		// getState.
		if (connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
			NetworkInfo.State nwMobileInfo = connectivity.getNetworkInfo(
					ConnectivityManager.TYPE_MOBILE).getState();
			if (nwMobileInfo == NetworkInfo.State.CONNECTED
					|| nwMobileInfo == NetworkInfo.State.CONNECTING) {
				if (HttpUtils.wifiType.equals(HttpUtils.networkTypeName)) {
					SHOW_SAVING_TOAST = true;
				}
				HttpUtils.networkTypeName = HttpUtils.mobileType;
			}
		}

		if (connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
			NetworkInfo.State nwWifiInfo = connectivity.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI).getState();
			if (nwWifiInfo == NetworkInfo.State.CONNECTED
					|| nwWifiInfo == NetworkInfo.State.CONNECTING) {
				HttpUtils.networkTypeName = HttpUtils.wifiType;
				SHOW_SAVING_TOAST = false;
			}
		}

		// The active network is fetched again. If it disappeared since the first check, the
		// resulting exception makes this return false.
		try {
			return connectivity.getActiveNetworkInfo().isAvailable();
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Runs on the calling thread. It returns quietly when nothing has focus or the focused view
	 * has no window, and swallows any exception.
	 */
	public static void syncHideSoftInputFromWindow(Activity activity)
	{
		try
		{
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			View currentFocusView = activity.getCurrentFocus();
			if (currentFocusView==null)
			{
				return;
			}
			IBinder windowToken = currentFocusView.getWindowToken();
			if (windowToken == null)
			{
				return;
			}
			imm.hideSoftInputFromWindow(windowToken, 0);

		}catch (Exception e) {
			
		}
	}
	
	/**
	 * Tracking is on only when the application reports it is not debuggable.
	 */
	private static boolean needTrack(){
		return QuarorixInApplication.getInstance().isDebuggable() == false;
	}
	
	/**
	 * Every trackEvent overload follows the same pattern: drop on missing required text, skip in
	 * debuggable builds, and send only if the DATracker singleton exists. It still logs to Logcat
	 * whenever tracking is on, even without a tracker.
	 */
	public static void trackEvent(String eventId) {
		
		if (TextUtils.isEmpty(eventId)){
			return;
		}
		
		if (needTrack() == false){
			return;
		}
		if (DATracker.getInstance() != null) {
			DATracker.getInstance().trackEvent(eventId);
		}
		Log.v("DATracker", eventId);
	}
	
	public static void trackEvent(String eventId, String category) {
		
		if (TextUtils.isEmpty(eventId) || TextUtils.isEmpty(category)){
			return;
		}
		
		if (needTrack() == false){
			return;
		}
		if (DATracker.getInstance() != null) {
			DATracker.getInstance().trackEvent(eventId, category, null);
		}
		Log.v("DATracker", category + " ==> " + eventId);
	}
	
	/**
	 * Requires eventId and label. category may be empty or null and is passed through unchanged.
	 */
	public static void trackEvent(String eventId, String category, String label) {
		if (TextUtils.isEmpty(eventId) || TextUtils.isEmpty(label)){
			return;
		}
		
		if (needTrack() == false){
			return;
		}
		if (DATracker.getInstance() != null) {
			DATracker.getInstance().trackEvent(eventId, category, label);
		}
		Log.v("DATracker", "eventId:" + eventId + " category:" + category + " label=" + label);
	}
	
	/**
	 * Uses the tracker's long form, with zeros in the numeric slots and no attributes.
	 */
	public static void trackEvent(String eventId, String category, String label, boolean mustInSession) {
		if (TextUtils.isEmpty(eventId) || TextUtils.isEmpty(label)){
			return;
		}
		
		if (needTrack() == false){
			return;
		}
		if (DATracker.getInstance() != null) {
			DATracker.getInstance().trackEvent(eventId, 0, 0, 0, category, label, null, mustInSession);
		}
		Log.v("DATracker", "eventId:" + eventId + " category:" + category + " label=" + label + " mustInSession:" + mustInSession);
	}
	
	/**
	 * Only eventId is required; category and label go to the tracker as null.
	 */
	public static void trackEvent(String eventId, boolean mustInSession) {
		
		if (TextUtils.isEmpty(eventId)){
			return;
		}
		
		if (needTrack() == false){
			return;
		}
		
		if (DATracker.getInstance() != null) {
			DATracker.getInstance().trackEvent(eventId, 0, 0.0, 0.0, null, null, null, mustInSession);
		}
		Log.v("DATracker", eventId + " ==> mustInSession = " + mustInSession);
	}
	
	public static void trackEvent(String eventId, String category, boolean mustInSession) {
		if (TextUtils.isEmpty(eventId) || TextUtils.isEmpty(category)){
			return;
		}
		
		if (needTrack() == false){
			return;
		}
		if (DATracker.getInstance() != null) {
			DATracker.getInstance().trackEvent(eventId, 0, 0.0, 0.0, category, null, null, mustInSession);
		}
		Log.v("DATracker", category + " ==> " + eventId + " ==> mustInSession = " + mustInSession);
	}
	
	/**
	 * Returns early only when eventId is empty and attributes are null together, so an empty
	 * eventId with a map is still sent. A non-null map gets a userid entry written into it when
	 * VisitorInfo has one, replacing any existing userid.
	 */
	public static void trackEvent(String eventId, Map<String, String> attributes, boolean mustInSession){
		if (TextUtils.isEmpty(eventId) && attributes == null){
			return;
		}
		
		if (needTrack() == false){
			return;
		}
		
		if (attributes != null && VisitorInfo.getUserId()!=null)
		{
			attributes.put("userid",  VisitorInfo.getUserId());
		}
		
		if (DATracker.getInstance() != null) {
			DATracker.getInstance().trackEvent(eventId, 0, 0.0, 0.0, null, null, attributes, mustInSession);
		}
		Log.v("DATracker", eventId + " ==> mustInSession = " + mustInSession + ",attributes:" + attributes);
	}
	
	/**
	 * Same guard and userid injection as the mustInSession overload, but uses the tracker's
	 * two-argument form.
	 */
	public static void trackEvent(String eventId, Map<String, String> attributes){
		if (TextUtils.isEmpty(eventId) && attributes == null){
			return;
		}
		
		if (needTrack() == false){
			return;
		}

		if (attributes != null && VisitorInfo.getUserId()!=null)
		{
			attributes.put("userid",  VisitorInfo.getUserId());
		}
		
		
		if (DATracker.getInstance() != null) {
			DATracker.getInstance().trackEvent(eventId, attributes);
		}
		Log.v("DATracker", eventId + " ==> attributes:" + attributes);
	}
	
	/**
	 * Same guard and userid injection, but passes the category name and always sends mustInSession
	 * as true.
	 */
	public static void trackEvent(String eventId,String categoryName, Map<String, String> attributes){
		if (TextUtils.isEmpty(eventId) && attributes == null){
			return;
		}
		
		if (needTrack() == false){
			return;
		}

		if (attributes != null && VisitorInfo.getUserId()!=null)
		{
			attributes.put("userid",  VisitorInfo.getUserId());
		}
		
		
		if (DATracker.getInstance() != null) {
			DATracker.getInstance().trackEvent(eventId, 0, 0 , 0, categoryName, null, attributes, true);
		}
		Log.v("DATracker", eventId + " ==> category:" + categoryName +   " ==> attributes:" + attributes);
	}

	/**
	 * ACTION_VIEW lets the system pick a handler for the URL. If no activity can handle it, or
	 * starting fails otherwise, the exception is only printed.
	 */
	public static void startAndroidSystemBrower(Context activity, String url){
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
