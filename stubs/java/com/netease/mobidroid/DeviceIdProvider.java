// Stand-in for the analytics SDK's DeviceIdProvider (com.netease.mobidroid, which no registry serves):
// the device id is the platform's ANDROID_ID.
package com.netease.mobidroid;

import android.content.Context;
import android.provider.Settings;

public class DeviceIdProvider {

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
