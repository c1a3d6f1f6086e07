/*
 * Two connectivity checks that go through the system ConnectivityManager.
 */
package app.camera;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * True only when there is an active network and some entry of getAllNetworkInfo reports
     * CONNECTED; the scan stops at the first such entry. A missing service or no active network
     * gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        boolean connected = false;
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null) {
            NetworkInfo[] infos = connectivityManager.getAllNetworkInfo();
            for (NetworkInfo info : infos) {
                connected = NetworkInfo.State.CONNECTED == info.getState();
                if (connected) {
                    break;
                }
            }
        }
        return connected;
    }

    /**
     * Reports whether Wi-Fi is available, which is not the same as connected. It is false when the
     * service or the Wi-Fi info is missing.
     */
    public static boolean isWifiAvailable(Context context) {
        boolean isAvailable = false;
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiNetworkInfo != null) {
                isAvailable = wifiNetworkInfo.isAvailable();
            }
        }
        return isAvailable;
    }
}
