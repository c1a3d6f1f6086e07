/*
 * Asks the ConnectivityManager for the active network and reduces it to a small int code. The
 * no-argument form uses the context held by the app's application singleton; the package-private
 * form takes any context.
 */
package app.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.quarorix.in.activity.QuarorixInApplication;

/**
 * The kind of the active network, which picks the HTTP timeouts: -1 none, 0 Wi-Fi, 1 a slow
 * (2G) mobile network, 2 a faster mobile network.
 */
public class NetworkUtils {

    public static int getNetworkType() {
        return getNetworkType(QuarorixInApplication.getInstance().getApplication());
    }

    static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing connectivity service, no active network, or a network not yet connected all
        // count as -1.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 0;
        }
        // Any mobile subtype not listed here, including unknown ones, counts as the faster class
        // 2.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 1;
            default:
                return 2;
        }
    }
}
