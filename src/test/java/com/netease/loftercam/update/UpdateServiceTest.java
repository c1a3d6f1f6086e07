package com.netease.loftercam.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

    @Test
    public void downloadsTheApkThenOpensItsInstall() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateService.class)
                .putExtra("Key_Down_Url", "http://api.camera.example/download/loftcam-3.7.0.apk");
        UpdateService service = Robolectric.buildIntentService(UpdateService.class, intent).create().get();
        service.onHandleIntent(intent);

        File apk = new File(service.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "LOFTCam.apk");
        assertArrayEquals(Files.readAllBytes(Paths.get(System.getProperty("stubs.data"), "camera", "loftcam-3.7.0.apk")),
                Files.readAllBytes(apk.toPath()));
        Intent install = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
