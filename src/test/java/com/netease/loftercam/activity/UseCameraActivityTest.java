/*
 * Runs the camera screen on Robolectric's camera shadow, with a takePicture that feeds a real JPEG
 * from test resources, so capture, saving and the gallery hand-off work on real image bytes.
 * Before each test, camera 0 is registered as back-facing with orientation 90. Each test then
 * fires surfaceCreated on the preview's fake holder so the screen opens the camera as on a device.
 * The shutter button stays disabled while a capture is saved and comes back on success or failure;
 * waitUntilEnabled polls that state while background work ends.
 */
package com.netease.loftercam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.ezxr.loftercam.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UseCameraActivityTest.ShutterCamera.class)
public class UseCameraActivityTest {

    /** The camera device: Robolectric's ShadowCamera, whose shutter hands over a real JPEG (sea.jpg, 320x240). */
    @Implements(Camera.class)
    public static class ShutterCamera extends ShadowCamera {
        /**
         * Robolectric injects the Camera this shadow is attached to; it is handed to the JPEG
         * callback the way a device passes its own camera.
         */
        @RealObject
        private Camera camera;

        /**
         * Only the shutter and jpeg callbacks are called, in that order and synchronously on the
         * caller's thread; raw and postview are ignored, and jpeg must not be null.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
            if (shutter != null) {
                shutter.onShutter();
            }
            // The JPEG is read from the test classpath on every shot, so each capture gets the
            // same bytes.
            try (InputStream in = UseCameraActivityTest.class.getResourceAsStream("/photos/Travel/sea.jpg")) {
                jpeg.onPictureTaken(in.readAllBytes(), camera);
            } catch (IOException e) {
                // takePicture cannot declare IOException, so read errors are rethrown unchecked
                // and fail the test.
                throw new IllegalStateException(e);
            }
        }
    }

    @Before
    public void backCamera() {
        // Without a registered camera info the shadow lists no camera for the screen to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
    }

    @Test
    public void shutterSavesPhotoAndThumbnailOpensViewer() {
        // Granting CAMERA before setup lets the screen skip its permission request; the refusal
        // test leaves this out.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        UseCameraActivity activity = Robolectric.buildActivity(UseCameraActivity.class).setup().get();
        // the preview surface appears: the camera opens on it
        showPreview(activity);

        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "LOFTCamera");
        activity.findViewById(R.id.takepicture).performClick();
        // Disabled at once after the click, before saving has finished.
        assertFalse(activity.findViewById(R.id.takepicture).isEnabled());
        waitUntilEnabled(activity);

        // one photo <millis>.jpg in Pictures/LOFTCamera, the raw temp.jpg gone
        File[] photos = dir.listFiles();
        assertEquals(1, photos.length);
        // The name must be digits only followed by .jpg, for example 12345.jpg; a leftover
        // temp.jpg would fail both this and the count of 1.
        assertTrue(photos[0].getName().matches("\\d+\\.jpg"));
        assertTrue(photos[0].length() > 0);

        // The thumbnail opens the gallery for a result with request code 0 and source_activity 0,
        // passing the saved paths in photo_taken_list.
        activity.findViewById(R.id.gallaryshow).performClick();
        ShadowActivity.IntentForResult viewer = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PhotoGalleryActivity.class.getName(), viewer.intent.getComponent().getClassName());
        assertEquals(0, viewer.requestCode);
        assertEquals(0, viewer.intent.getIntExtra("source_activity", -1));
        ArrayList<String> taken = viewer.intent.getStringArrayListExtra("photo_taken_list");
        assertEquals(photos[0].getAbsolutePath(), taken.get(0));

        // Building the gallery from that same intent checks it shows one page labelled as the
        // first of one.
        PhotoGalleryActivity gallery = Robolectric.buildActivity(PhotoGalleryActivity.class, viewer.intent).setup().get();
        assertEquals("1 / 1", ((TextView) gallery.findViewById(R.id.tvPhotoPreviewGuide)).getText().toString());
        assertEquals(1, ((ViewPager) gallery.findViewById(R.id.vp_photos)).getAdapter().getCount());
        // back hands the list to the camera screen
        gallery.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        Intent result = shadowOf(gallery).getResultIntent();
        // With nothing changed, the list returned under changed_photo_list equals the one passed
        // in.
        assertEquals(taken, result.getStringArrayListExtra("changed_photo_list"));
    }

    @Test
    public void shutterIsEnabledAgainWhenAPhotoCannotBeSaved() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        UseCameraActivity activity = Robolectric.buildActivity(UseCameraActivity.class).setup().get();
        showPreview(activity);
        activity.findViewById(R.id.takepicture).performClick();
        // The first capture is saved normally; its folder is taken from the gallery intent instead
        // of being rebuilt from the Pictures path.
        waitUntilEnabled(activity);
        activity.findViewById(R.id.gallaryshow).performClick();
        File folder = new File(shadowOf(activity).getNextStartedActivityForResult().intent
                .getStringArrayListExtra("photo_taken_list").get(0)).getParentFile();

        // the photo folder replaced by a plain file: the next photo cannot be saved
        for (File photo : folder.listFiles()) {
            assertTrue(photo.delete());
        }
        // The folder must be emptied before delete() can succeed; a plain file at the same path
        // then blocks writing the next photo.
        assertTrue(folder.delete() && folder.createNewFile());
        activity.findViewById(R.id.takepicture).performClick();
        // Even when saving fails, the shutter goes from disabled back to enabled and a toast
        // reports the failure.
        assertFalse(activity.findViewById(R.id.takepicture).isEnabled());
        waitUntilEnabled(activity);
        assertEquals("保存失败，无法获取缩略图", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedCameraShowsWarningThenCloses() {
        UseCameraActivity activity = Robolectric.buildActivity(UseCameraActivity.class).setup().get();
        showPreview(activity);
        // Without the grant the screen asks for CAMERA itself; the test answers with DENIED using
        // request code 0.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});

        // The latest dialog is the refusal warning; tvKnow dismisses it, and after the looper runs
        // the screen is finishing.
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        warning.findViewById(R.id.tvKnow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * The fake holder has no real surface, so every registered callback is told directly that one
     * was created, in registration order.
     */
    private static void showPreview(Activity activity) {
        SurfaceView preview = (SurfaceView) activity.findViewById(R.id.surfaceView);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    /**
     * Up to 600 rounds of 50 ms, about 30 seconds: the sleep gives the saving thread time, and
     * idle() delivers what it posted. Interrupts are rethrown unchecked so callers need not
     * declare them.
     */
    private static void waitUntilEnabled(Activity activity) {
        for (int i = 0; i < 600 && !activity.findViewById(R.id.takepicture).isEnabled(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.findViewById(R.id.takepicture).isEnabled());
    }
}
