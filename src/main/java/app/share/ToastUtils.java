/*
 * Shows a short toast with the given text on the given activity.
 */
package app.share;

import android.app.Activity;
import android.widget.Toast;

public class ToastUtils {

    public static void showToast(Activity activity, String content) {
        Toast.makeText(activity, content, Toast.LENGTH_SHORT).show();
    }
}
