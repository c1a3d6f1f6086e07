/*
 * Reads the installed app's version name and a device id, both through the application-wide
 * context. The id is tagged with its source so callers can tell an IMEI from a secure-settings id.
 */
package app.camera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.netease.loftercam.activity.AppContext;

public class AppInfo {
	public static  String getVersionName() {
		try {
			Context context = AppContext.getInstance();
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			return packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached only when the package lookup throws, so callers get this fixed literal instead
		// of an exception.
		return "3.6.0";
	}


	public static  String getDeviceId() {
		String deviceId = "";
		Context context= AppContext.getInstance();
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			// The phone id is read only with READ_PHONE_STATE granted; otherwise the
			// secure-settings id is used, as it is when the phone id is empty.
			boolean hasPhonePermission = PermissionUtils.hasPermission(AppContext.getInstance(),
					Manifest.permission.READ_PHONE_STATE);
			//有设备信息权限则先取设备信息，否则取androidid
			String imei = hasPhonePermission ? tm.getDeviceId() : null;
			if (!TextUtils.isEmpty(imei)) {
				deviceId = "IMEI:" + imei;
			} else {
				deviceId = "ANDROID_ID:"
						+ Settings.Secure.getString(AppContext.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
			}

			if (TextUtils.isEmpty(deviceId)) {
				deviceId = "";
			}
		}

		// Stays empty only when no telephony service is returned; otherwise it carries an "IMEI:"
		// or "ANDROID_ID:" prefix.
		return deviceId;
	}

}
