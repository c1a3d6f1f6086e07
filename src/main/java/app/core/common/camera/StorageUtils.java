package app.core.common.camera;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the app keeps downloads (the update APK).
 */
public class StorageUtils {

    /**
     * The app's own download folder on external storage, made if missing.
     */
    public static File getDownloadDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
