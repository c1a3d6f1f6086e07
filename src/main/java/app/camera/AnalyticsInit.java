/*
 * Turns on the analytics tracker for the app. It looks up the activity's own package for the
 * installed version name and for a channel string kept under a manifest meta-data key, then passes
 * both, with the app key, to the tracker.
 */
package app.camera;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.netease.mobidroid.DATracker;

public class AnalyticsInit {

    public static void initTracker(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        PackageInfo info = null;
        String channel = "";
        try {
            info = pm.getPackageInfo(activity.getPackageName(), 0);

            ApplicationInfo appInfo = pm.getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA);

            channel = appInfo.metaData.getString("UMENG_CHANNEL");

            String appId = "YOUR_DATRACKER_APP_KEY";
            DATracker.enableTracker(activity, appId, info.versionName, channel);
        } catch (PackageManager.NameNotFoundException e) {
            // When the package lookup fails, the error is only logged and the tracker is not
            // enabled.
            e.printStackTrace();
        }

    }
}
