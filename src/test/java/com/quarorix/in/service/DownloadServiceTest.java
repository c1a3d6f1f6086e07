/*
 * Runs DownloadService's intent handling under Robolectric and checks the one notification it
 * leaves behind. The success test compares the saved file's size with the local sample APK. It
 * also checks that the notification's tap intent carries a content URI with a read grant. The
 * failure test uses a URL with no file behind it and expects the failure text and no saved file.
 * Both tests go through download(), which sets the extras the service reads, runs the handler on
 * the test thread and requires exactly one notification.
 */
package com.quarorix.in.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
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
import java.util.Map;

import starts.PrintShopHost;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    /** FileProvider keeps the folders of the first test that used it; each test has its own. */
    @Before
    public void forgetFileProviderFolders() throws Exception {
        // The field is private and static, so it needs setAccessible and get(null); if the field
        // were absent, NoSuchFieldException would fail each test before it starts.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private Notification download(String url) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, DownloadService.class);
        intent.putExtra("url", url);
        intent.putExtra("apkName", "loftcam.apk");
        intent.putExtra("appName", "LOFTCam");
        intent.putExtra("icon", android.R.drawable.stat_sys_download_done);
        // create() only runs onCreate; the intent is then passed to onHandleIntent directly, so
        // the whole download finishes on this thread before any assertion runs.
        DownloadService service = Robolectric.buildIntentService(DownloadService.class, intent).create().get();
        service.onHandleIntent(intent);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The helper fails here if the service leaves no notification or more than one.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        return shadowOf(nm).getAllNotifications().get(0);
    }

    @Test
    public void downloadsTheApkWithANotification() {
        Notification done = download(PrintShopHost.UPGRADE_APK_URL);

        File apk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "loftcam.apk");
        // Equal length with the local sample is what shows the whole body was written, not a
        // partial copy.
        assertEquals(new File("stubs/data/camera/loftcam-3.7.0.apk").length(), apk.length());
        assertEquals("下载完成，点击安装", shadowOf(done).getContentText().toString());
        // getSavedIntent returns the Intent the PendingIntent was built from, so its data and
        // flags can be read.
        Intent install = shadowOf(done.contentIntent).getSavedIntent();
        // the installer gets a read grant on the app's own link, not the bare file
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void aMissingFileEndsInAFailureNotification() {
        Notification done = download("http://api.camera.example/download/none.apk");

        assertEquals("下载失败", shadowOf(done).getContentText().toString());
        // A failed download must leave no file under the name given in the "apkName" extra.
        assertFalse(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "loftcam.apk").exists());
    }
}
