/*
 * Runs the collage editor end to end on two sample photos. It opens with the template extras, lays
 * out a square slot area, filters the left slot with the first preset in its popup, and saves the
 * result to the app's photo folder. Filtering and saving finish off the main thread, so the test
 * polls by sleeping and idling the main looper. The saved file is then decoded, and its size and
 * the filtered slot's colour are compared with the on-screen collage.
 */
package com.netease.loftercam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ezxr.loftercam.R;
import com.netease.loftercam.activity.session.StoragePaths;
import com.netease.loftercam.widget.TouchSlotLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;

import stubs.media.PhotoStore;

// the collage is saved by drawing the slot layout, which needs real canvas drawing
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class SingleModelActivityTest {

    // StoragePaths.loftcamDir is fixed when the class loads, so earlier tests' photos stay there
    @Before
    public void emptySaveFolder() {
        // listFiles returns null when the folder does not exist yet, which the loop condition
        // treats as nothing to delete.
        File[] files = new File(StoragePaths.loftcamDir).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }

    @Test
    public void collageOpensWithTheHomeExtrasFiltersASlotAndSaves() throws Exception {
        PhotoStore.installSamples();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(new File(pictures, "Travel/sea.jpg").getPath());
        paths.add(new File(pictures, "Family/garden.jpg").getPath());
        // the extras MainActivity sends for the first two-photo template
        Intent intent = new Intent().putStringArrayListExtra("selected_paths", paths)
                .putExtra("num_of_slots", 2).putExtra("id_of_template", 0);
        SingleModelActivity activity = Robolectric.buildActivity(SingleModelActivity.class, intent).setup().get();
        // Idling runs work posted during setup before the slot area's size is read.
        shadowOf(Looper.getMainLooper()).idle();
        TouchSlotLayout collage = (TouchSlotLayout) activity.findViewById(R.id.single_model_area);
        assertTrue(collage.getWidth() > 0);
        // 1:1 by default
        assertEquals(collage.getWidth(), collage.getHeight());

        // on screen the collage has been drawn (its photos decoded) before anyone taps it
        collage.draw(new Canvas(Bitmap.createBitmap(collage.getWidth(), collage.getHeight(), Bitmap.Config.ARGB_8888)));
        // tap the left slot, then the first preset of its popup
        tap(collage, collage.getWidth() / 4f, collage.getHeight() / 2f);
        // A tap at a quarter of the width and half the height lands in the middle of the left half
        // and must select that slot.
        assertTrue(collage.getShowSelectedState());
        View preset = findText(collage, "B001");
        assertNotNull(preset);
        // Keeping the pre-filter bitmap reference lets the wait below detect completion by a
        // change of identity rather than by comparing pixels.
        Bitmap unfiltered = collage.getSelectedBitmap();
        preset.performClick();
        // the filter runs on a background thread; its result replaces the slot's bitmap
        for (int i = 0; i < 600 && collage.getSelectedBitmap() == unfiltered; i++) {
            // At most 600 rounds of 50 ms, about 30 seconds. If the filter never lands, the loop
            // simply ends and the colour check below fails instead.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        activity.findViewById(R.id.save_btn).performClick();
        File saved = null;
        for (int i = 0; i < 600 && saved == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            // The save counts as done only once exactly one .jpg file exists and the success view
            // is visible.
            File[] jpgs = new File(StoragePaths.loftcamDir).listFiles((d, name) -> name.endsWith(".jpg"));
            if (jpgs != null && jpgs.length == 1
                    && activity.findViewById(R.id.save_successful_view).getVisibility() == View.VISIBLE) {
                saved = jpgs[0];
            }
        }
        assertNotNull(saved);
        Bitmap bitmap = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(collage.getWidth(), bitmap.getWidth());
        assertEquals(collage.getHeight(), bitmap.getHeight());
        // the filtered left slot carries the preset's colour (#D06050)
        int pixel = bitmap.getPixel(bitmap.getWidth() / 4, bitmap.getHeight() / 2);
        // Each channel may differ by up to 8 from the preset colour, allowing for lossy JPEG
        // encoding.
        assertEquals(0xD0, Color.red(pixel), 8);
        assertEquals(0x60, Color.green(pixel), 8);
        assertEquals(0x50, Color.blue(pixel), 8);
    }

    /**
     * Sends a down and an up at the same point 50 ms apart, both sharing one down time, so the
     * view sees a single short tap.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Depth-first search that returns the first view whose text matches; contentEquals compares
     * styled CharSequence text character by character.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
