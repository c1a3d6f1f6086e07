/*
 * Device helpers that read from the application context: a UUID-form device id hashed from
 * telephony and Settings identifiers, screen size in pixels, and dp/px conversion by display
 * density.
 */
package com.quarorix.in.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.quarorix.in.activity.QuarorixInApplication;

import java.util.UUID;

public class DeviceUtils {
	public static String getDeviceId(){
		Context context = QuarorixInApplication.getInstance().getApplication();
	    final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	    final String tmDevice, tmSerial, androidId;
	    tmDevice = "" + tm.getDeviceId();
	    tmSerial = "" + tm.getSimSerialNumber();

	    androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	    // Prefixing "" turns a null value into the text null so it still hashes. The Android ID
	    // hash forms the high 64 bits and the two telephony hashes the low 64, so the same inputs
	    // give the same id.
	    UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
	    String deviceId = deviceUuid.toString();
	    return deviceId;
	}
	
	 /**
	  * Rounds half up for positive input: at density 2.0, 75 px gives 37.5 + 0.5 = 38.0, so 38 dp.
	  */
	 public static int pxToDp(float pxValue) {
	        final float scale = QuarorixInApplication.getInstance().getApplication().getResources().getDisplayMetrics().density;
	        return (int) (pxValue / scale + 0.5f);
	 }
	 
	 public static int getScreenWidth()
	 {
		 return (QuarorixInApplication.getInstance().getApplication().getResources().getDisplayMetrics().widthPixels);
	 }

	public static int getScreenHeight()
	{
		return (QuarorixInApplication.getInstance().getApplication().getResources().getDisplayMetrics().heightPixels);
	}


	/**
	 * At density 1.5, 10 dp gives 15 + 0.5 = 15.5, truncated to 15 px.
	 */
	public static int dpToPx(float dpValue) {
	        final float scale = QuarorixInApplication.getInstance().getApplication().getResources().getDisplayMetrics().density;
	        return (int) (dpValue * scale + 0.5f);
	    }
}
