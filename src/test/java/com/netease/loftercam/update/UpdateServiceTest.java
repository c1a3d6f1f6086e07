/*
 * Runs UpdateService's download on the test thread. It compares the APK written to the app's
 * external Downloads folder, byte for byte, with the file under the stubs.data directory, then
 * checks the install intent the service starts. FileProvider's static path cache is cleared before
 * each test, so getUriForFile rebuilds its roots for the current test's context.
 */
package com.netease.loftercam.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

    /** FileProvider keeps the folders of the first test that used it; each test has its own. */
    @Before
    public void forgetFileProviderFolders() throws Exception {
        // sCache is FileProvider's private static map from authority to path strategy; reflection
        // is the only way to clear it.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void downloadsTheApkThenOpensItsInstall() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateService.class)
                .putExtra("Key_Down_Url", "http://api.camera.example/download/loftcam-3.7.0.apk");
        UpdateService service = Robolectric.buildIntentService(UpdateService.class, intent).create().get();
        // Calling onHandleIntent directly runs the download synchronously here instead of on the
        // IntentService worker thread.
        service.onHandleIntent(intent);

        File apk = new File(service.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "LOFTCam.apk");
        // stubs.data must be set as a system property for the run; the expected APK lives under
        // camera in that directory.
        assertArrayEquals(Files.readAllBytes(Paths.get(System.getProperty("stubs.data"), "camera", "loftcam-3.7.0.apk")),
                Files.readAllBytes(apk.toPath()));
        Intent install = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The expected URI uses the package name plus .fileprovider as authority and must match
        // the one the service built for the same file.
        assertEquals(FileProvider.getUriForFile(service, service.getPackageName() + ".fileprovider", apk), install.getData());
        // The read grant lets the installer open the file through the content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
