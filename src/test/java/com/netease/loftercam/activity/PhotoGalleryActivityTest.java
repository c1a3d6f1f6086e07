/*
 * Checks the photo viewer's bottom-bar actions against a sample media store. Before each test, the
 * sample photos are installed and the viewer is opened on one collection photo, passed as a
 * single-entry archive list with source value 1. The position guide must read 1 / 1 before any
 * test runs. The tests then share, inspect and delete that photo through the activity's own views,
 * idling the main looper where a click's effect may be posted.
 */
package com.netease.loftercam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.camera.AppUtils;

import com.ezxr.loftercam.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import stubs.media.PhotoStore;

@RunWith(RobolectricTestRunner.class)
public class PhotoGalleryActivityTest {

    /**
     * Path of the opened photo; the share and delete tests compare media store lookups and the
     * disk against it.
     */
    private File photo;
    private PhotoGalleryActivity activity;

    @Before
    public void openCollectionPhoto() {
        PhotoStore.installSamples();
        photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Family/garden.jpg");
        ArrayList<String> archive = new ArrayList<>();
        archive.add(photo.getPath());
        // The archive holds a single entry, so the viewer has no other photo to move to, which the
        // delete test relies on.
        Intent intent = new Intent().putExtra("source_activity", 1).putExtra("archive_list", archive);
        activity = Robolectric.buildActivity(PhotoGalleryActivity.class, intent).setup().get();
        assertEquals("1 / 1", ((TextView) activity.findViewById(R.id.tvPhotoPreviewGuide)).getText().toString());
    }

    @Test
    public void shareMoreSendsThePhotoFromTheStore() {
        activity.findViewById(R.id.llGalleryShare).performClick();
        // Idling the main looper runs anything the click posted before the share panel's
        // visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.share_view).getVisibility());
        RecyclerView targets = (RecyclerView) activity.findViewById(R.id.archive_share_list);
        // Exactly two share targets are bound as child views, so index 1 is the last one.
        assertEquals(2, targets.getChildCount());

        // the last target is "more": the system share sheet gets the photo's media store uri
        targets.getChildAt(1).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(AppUtils.getUriFromPath(activity, photo.getPath()), uri);
        // Mapping the uri back to a path closes the loop: the shared stream refers to the same
        // store entry as the opened file.
        assertEquals(photo.getPath(), AppUtils.getPathFromUri(activity, uri));
    }

    @Test
    public void infoShowsThePhotosSizesUntilConfirmed() {
        activity.findViewById(R.id.llGalleryInfo).performClick();
        View info = activity.findViewById(R.id.exif_view);
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals("300*300", ((TextView) info.findViewById(R.id.exif_dimension_value)).getText().toString());
        // The size field holds whole kibibytes by integer division, so a 45,000-byte file reads
        // 43.
        assertEquals(String.valueOf(photo.length() / 1024), ((TextView) info.findViewById(R.id.exif_size_value)).getText().toString());

        info.findViewById(R.id.exif_confirm_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(info.getVisibility() != View.VISIBLE);
    }

    @Test
    public void infoShowsAZeroExposureTimeAsAFraction() throws IOException {
        ExifInterface exif = new ExifInterface(photo.getPath());
        // The exposure is rewritten on disk after the before-step opened the viewer, so the
        // expected text appears only if the panel reads EXIF when it is shown.
        exif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, "0");
        exif.saveAttributes();

        activity.findViewById(R.id.llGalleryInfo).performClick();
        View info = activity.findViewById(R.id.exif_view);
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals("0/1", ((TextView) info.findViewById(R.id.exif_exposure_value)).getText().toString());
    }

    @Test
    public void deleteRemovesThePhotoFromStoreAndDisk() {
        activity.findViewById(R.id.llGalleryDelete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tvConfirm).performClick();

        assertFalse(photo.exists());
        assertEquals(null, AppUtils.getUriFromPath(activity, photo.getPath()));
        // it was the only photo: the viewer closes
        assertTrue(activity.isFinishing());
    }
}
