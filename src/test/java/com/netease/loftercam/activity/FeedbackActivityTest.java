/*
 * Drives FeedbackActivity end to end over the sample photos that PhotoStore.installSamples puts on
 * external storage. A click on the first grid cell starts the picker, and the picked photo comes
 * back through receiveResult as a media store uri. The first test sends text plus the screenshot,
 * then fetches the uploaded object by the name the activity keeps in its private objectNames field
 * and compares it byte for byte with the file. The second deletes the file after the pick and
 * expects the failure toast, an open activity and the send button enabled again.
 */
package com.netease.loftercam.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import app.camera.AppUtils;

import com.ezxr.loftercam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import stubs.media.PhotoStore;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void feedbackWithScreenshotUploadsItThenSendsTheForm() throws Exception {
        PhotoStore.installSamples();
        File screenshot = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Travel/sea.jpg");
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // With no comment text entered yet, the send button starts disabled.
        assertTrue(!activity.findViewById(R.id.ivSend).isEnabled());

        // the first grid cell opens the picker; the picked photo comes back as a media store uri
        GridView grid = (GridView) activity.findViewById(R.id.gvScreenshot);
        grid.performItemClick(null, 0, 0);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(AppUtils.getUriFromPath(activity, screenshot.getPath())));
        // The grid count rises to 2, so the picked screenshot now has its own cell beside the one
        // that opened the picker.
        assertEquals(2, grid.getAdapter().getCount());

        ((EditText) activity.findViewById(R.id.etInputComment)).setText("滤镜很好用");
        activity.findViewById(R.id.ivSend).performClick();
        // Waits up to about 30 s and idles the main looper so the upload and form callbacks posted
        // to it run; a successful send finishes the activity and ends the loop.
        for (int i = 0; i < 600 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());

        // the screenshot was stored under the object the feedback form names
        Field names = FeedbackActivity.class.getDeclaredField("objectNames");
        names.setAccessible(true);
        String object = (String) names.get(activity);
        // A plain HTTP GET for that object name must answer 200 with exactly the file's bytes,
        // which shows the screenshot was stored unchanged.
        HttpURLConnection conn = (HttpURLConnection) new URL("http://nos.upload.example/loftcam-feedback/" + object).openConnection();
        assertEquals(200, conn.getResponseCode());
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                stored.write(buffer, 0, n);
            }
        }
        assertArrayEquals(Files.readAllBytes(screenshot.toPath()), stored.toByteArray());
    }

    @Test
    public void sendFailsAndCanBeRetriedWhenTheScreenshotIsGone() throws Exception {
        PhotoStore.installSamples();
        File screenshot = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Travel/sea.jpg");
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.gvScreenshot);
        grid.performItemClick(null, 0, 0);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(AppUtils.getUriFromPath(activity, screenshot.getPath())));
        // The file is deleted after the pick but before the send, so the upload step has no file
        // to read.
        assertTrue(screenshot.delete());

        activity.findViewById(R.id.ivSend).performClick();
        // The loop ends on either outcome, finishing or the send button enabled again, so a wrong
        // success does not wait out the full 30 s before the asserts report it.
        for (int i = 0; i < 600 && !activity.isFinishing() && !activity.findViewById(R.id.ivSend).isEnabled(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("发送失败，请重试", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.ivSend).isEnabled());
    }
}
