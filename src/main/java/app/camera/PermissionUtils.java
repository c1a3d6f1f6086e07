/*
 * Turns ContextCompat.checkSelfPermission into a boolean that is true only for PERMISSION_GRANTED.
 */
package app.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {

    public static boolean hasPermission(Context ctx, String per) {
        return ContextCompat.checkSelfPermission(ctx, per) == PackageManager.PERMISSION_GRANTED;
    }

}
