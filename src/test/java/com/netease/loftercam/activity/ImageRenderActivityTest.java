/*
 * Opens ImageRenderActivity on a sample photo, works its toolbar panels by clicking views and list
 * items, then saves and inspects the written JPEG. Each test goes from a toolbar button into a
 * panel, confirms the panel and presses save. waitForSave then polls until one matching JPEG sits
 * in StoragePaths.loftcamDir and the success view is visible, which is why the @Before method
 * empties that folder first. itemOf lays out a RecyclerView so its view holders exist before a
 * position is clicked.
 */
package com.netease.loftercam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.ezxr.loftercam.R;
import com.netease.loftercam.activity.session.StoragePaths;
import com.netease.loftercam.sticker.StickerViewOverlay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stubs.media.PhotoStore;

@RunWith(RobolectricTestRunner.class)
public class ImageRenderActivityTest {

    // StoragePaths.loftcamDir is fixed when the class loads, so earlier tests' photos stay there
    @Before
    public void emptySaveFolder() {
        // listFiles returns null for a missing folder, which the loop condition handles; only
        // direct entries are deleted.
        File[] files = new File(StoragePaths.loftcamDir).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }

    @Test
    public void editorAppliesAFilterAndSavesAtTheExportQuality() throws Exception {
        PhotoStore.installSamples();
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Travel/sea.jpg");
        Context context = RuntimeEnvironment.getApplication();
        // A save_quality of 160 is the export size, and the saved image's longer side is checked
        // against it below.
        context.getSharedPreferences("save_quality", Context.MODE_PRIVATE).edit().putInt("save_quality", 160).commit();

        ImageRenderActivity activity = Robolectric.buildActivity(ImageRenderActivity.class,
                new Intent(context, ImageRenderActivity.class).putExtra("imgPath", photo.getPath())).setup().get();
        // Idling lets the photo load that was posted to the main looper finish before any panel is
        // opened.
        shadowOf(Looper.getMainLooper()).idle();

        // filter panel: the second row item is the first preset after "original" (B001)
        activity.findViewById(R.id.toolbar_filter_view).performClick();
        itemOf(activity, R.id.filter_horizontal_list, 2).performClick();
        activity.findViewById(R.id.filter_ok_btn).performClick();

        activity.findViewById(R.id.toolbar_save_view).performClick();
        File saved = waitForSave(activity);
        assertNotNull(saved);
        // Each saved JPEG is expected to have a sidecar file with the same base name and the .edit
        // extension.
        assertTrue(new File(saved.getPath().replace(".jpg", ".edit")).isFile());

        // the longest side is the export quality, and the preset's table (one colour, #D06050)
        // coloured every pixel
        Bitmap bitmap = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(160, Math.max(bitmap.getWidth(), bitmap.getHeight()));
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // A delta of 6 per channel allows for small colour shifts from JPEG encoding around the
        // table's colour.
        assertEquals(0xD0, Color.red(pixel), 6);
        assertEquals(0x60, Color.green(pixel), 6);
        assertEquals(0x50, Color.blue(pixel), 6);
    }

    @Test
    public void unreadablePhotoShowsTheLoadErrorWhoseButtonClosesTheEditor() {
        ImageRenderActivity activity = Robolectric.buildActivity(ImageRenderActivity.class,
                new Intent().putExtra("imgPath", "/sdcard/none.jpg")).setup().get();
        // The path names no file, so loading fails during setup and the error dialog is already
        // the latest dialog when setup returns.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tvLoadErrorConfirm).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void turnedAndCroppedPhotoIsSavedInTheNewFrame() throws Exception {
        PhotoStore.installSamples();
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Travel/sea.jpg");
        ImageRenderActivity activity = Robolectric.buildActivity(ImageRenderActivity.class,
                new Intent().putExtra("imgPath", photo.getPath())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // the 320x240 photo is turned clockwise (240x320), then cut to 4:3 (240x180)
        activity.findViewById(R.id.toolbar_crop_view).performClick();
        activity.findViewById(R.id.rotate_function_btn).performClick();
        activity.findViewById(R.id.rotate_clockwise_layout).performClick();
        activity.findViewById(R.id.crop_function_btn).performClick();
        activity.findViewById(R.id.crop_4v3_layout).performClick();
        activity.findViewById(R.id.crop_ok_btn).performClick();

        activity.findViewById(R.id.toolbar_save_view).performClick();
        Bitmap saved = BitmapFactory.decodeFile(waitForSave(activity).getPath());
        // The clockwise turn gives a 240x320 frame, and the 4:3 cut keeps the width 240 and sets
        // the height to 240 * 3 / 4 = 180.
        assertEquals(240, saved.getWidth());
        assertEquals(180, saved.getHeight());
    }

    @Test
    public void exposureSliderBrightensTheSavedPhoto() throws Exception {
        PhotoStore.installSamples();
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Travel/sea.jpg");
        ImageRenderActivity activity = Robolectric.buildActivity(ImageRenderActivity.class,
                new Intent().putExtra("imgPath", photo.getPath())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.toolbar_ps_view).performClick();
        // the third adjustment is exposure (-100..100); the slider is dragged to its right end
        itemOf(activity, R.id.ps_horizontal_list, 2).performClick();
        View slider = activity.findViewById(R.id.single_seekbar);
        // A fixed width of 1000 px gives touch x a known scale: 500 is the midpoint and 999 the
        // right end.
        slider.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));
        slider.layout(0, 0, 1000, slider.getMeasuredHeight());
        float y = slider.getMeasuredHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down, move, up sequence makes a drag; ending at x 999 leaves the slider at the top of
        // its -100..100 range.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 500, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 999, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 999, y, 0));
        activity.findViewById(R.id.single_seekbar_ok_btn).performClick();
        activity.findViewById(R.id.ps_ok_btn).performClick();

        activity.findViewById(R.id.toolbar_save_view).performClick();
        File saved = waitForSave(activity);
        Bitmap before = BitmapFactory.decodeFile(photo.getPath());
        Bitmap after = BitmapFactory.decodeFile(saved.getPath());
        // The exposure change keeps the size, so the centre pixels of both images are the same
        // point of the photo.
        assertEquals(before.getWidth(), after.getWidth());
        int p0 = before.getPixel(before.getWidth() / 2, before.getHeight() / 2);
        int p1 = after.getPixel(after.getWidth() / 2, after.getHeight() / 2);
        // The centre pixel's channel sum must rise by more than 30 to count as brightened.
        assertTrue(Color.red(p1) + Color.green(p1) + Color.blue(p1)
                > Color.red(p0) + Color.green(p0) + Color.blue(p0) + 30);
    }

    // the sticker layer is drawn onto the photo with a canvas
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void stickerAddedFromAPackIsDrawnIntoTheSavedPhoto() throws Exception {
        PhotoStore.installSamples();
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Travel/sea.jpg");
        ImageRenderActivity activity = Robolectric.buildActivity(ImageRenderActivity.class,
                new Intent().putExtra("imgPath", photo.getPath())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.toolbar_sticker_view).performClick();
        itemOf(activity, R.id.sticker_series_horizontal_list, 0).performClick();
        // the first sticker of the first pack (a red square in the placeholder art)
        itemOf(activity, R.id.sticker_horizontal_list, 0).performClick();
        StickerViewOverlay overlay = (StickerViewOverlay) activity.findViewById(R.id.drawable_overlay);
        // One tap on a sticker adds exactly one entry to the overlay's sticker list.
        assertEquals(1, overlay.getmStickerList().size());
        activity.findViewById(R.id.sticker_header_area).performClick();
        activity.findViewById(R.id.sticker_series_ok_btn).performClick();

        activity.findViewById(R.id.toolbar_save_view).performClick();
        File saved = waitForSave(activity);
        Bitmap bitmap = BitmapFactory.decodeFile(saved.getPath());
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // The centre of the saved photo must carry the sticker's colour within 8 per channel,
        // which needs the canvas drawing that NATIVE graphics mode provides.
        assertEquals(0xE5, Color.red(pixel), 8);
        assertEquals(0x39, Color.green(pixel), 8);
        assertEquals(0x35, Color.blue(pixel), 8);
    }

    /**
     * RecyclerView creates view holders only during layout, so the list is measured at 1080x300
     * and laid out first; a position that does not fit in that space has no holder, and reading
     * its itemView throws.
     */
    private static View itemOf(ImageRenderActivity activity, int listId, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 300);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Polls up to 600 times at 50 ms, about 30 s, and requires exactly one matching JPEG, so a
     * leftover file or a second save keeps it waiting. On timeout it returns null rather than
     * failing.
     */
    private static File waitForSave(ImageRenderActivity activity) throws InterruptedException {
        File dir = new File(StoragePaths.loftcamDir);
        for (int i = 0; i < 600; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            File[] jpgs = dir.listFiles((d, name) -> name.startsWith("LOFTCam") && name.endsWith(".jpg"));
            if (jpgs != null && jpgs.length == 1 && activity.findViewById(R.id.save_successful_view).getVisibility() == View.VISIBLE) {
                return jpgs[0];
            }
        }
        return null;
    }
}
