package app.http;

import android.content.Context;

/**
 * Checks made before an upload.
 */
public class Preconditions {

    /**
     * A slow (2G) mobile network, on which uploads go in smaller chunks.
     */
    public static boolean isSlowNetwork(Context context) {
        return NetworkUtils.getNetworkType(context) == 1;
    }
}
