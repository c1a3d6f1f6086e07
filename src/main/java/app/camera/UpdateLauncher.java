/*
 * Starts UpdateService with the download URL passed under the "Key_Down_Url" extra.
 */
package app.camera;

import android.content.Context;
import android.content.Intent;

import com.netease.loftercam.update.UpdateService;

public class UpdateLauncher {
	public static void startUpdate(Context context, String downUrl) {
		Intent it = new Intent(context, UpdateService.class);
		it.putExtra("Key_Down_Url", downUrl);
		context.startService(it);
	}
}
