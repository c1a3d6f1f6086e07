/*
 * Opens FilterTeamDetailActivity for team id 1, waits for its details, downloads the team and
 * checks what lands in the filter table through FilterQuery. Rows 11 and 12 must appear, row 11
 * with its name, flags and algorithm file, and both right after preset -21 in queryPresetsEnabled.
 * The stored file is then run through GPUImageView.filterBitmap on a grey bitmap, and a second tap
 * must finish the activity with result code 1.
 */
package com.netease.loftercam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import app.camera.FilterQuery;

import com.ezxr.loftercam.R;
import com.netease.loftercam.entity.filters.FilterTable;
import com.netease.loftercam.gpuimage.GPUImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FilterTeamDetailActivityTest {

    @Test
    public void downloadPutsTheTeamsFiltersIntoTheFiltersTable() throws Exception {
        FilterTeamDetailActivity activity = Robolectric.buildActivity(FilterTeamDetailActivity.class,
                new Intent().putExtra("aft_id", 1)).setup().get();
        TextView name = (TextView) activity.findViewById(R.id.filter_team_detail_filter_name);
        // The name view stays empty until the team details arrive, so its length is polled with a
        // looper idle every 50 ms.
        for (int i = 0; i < 600 && name.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("胶片时光", name.getText().toString());

        Button download = (Button) activity.findViewById(R.id.filter_team_detail_download);
        download.performClick();
        FilterTable warm = null;
        // Three conditions must all hold: row 11 present, row 12 present and the button
        // relabelled. They may become true at different times, and warm is read again each round
        // so the asserts see the final row.
        for (int i = 0; i < 600 && (warm == null || FilterQuery.findRandomById(12) == null
                || !"使用".contentEquals(download.getText())); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            warm = FilterQuery.findRandomById(11);
        }
        assertEquals("使用", download.getText().toString());
        assertNotNull(warm);
        assertEquals("暖阳", warm.name);
        assertEquals(1, warm.psFlag);
        // jsFlag 0 keeps the downloaded filter out of queryEnabled, as the startup test shows by
        // clearing that flag, while psFlag 1 goes with its place in queryPresetsEnabled below.
        assertEquals(0, warm.jsFlag);
        assertTrue(new File(warm.algorithm).isFile());
        // the team's filters come right after the origin preset in the editor's list
        List<FilterTable> presets = FilterQuery.queryPresetsEnabled();
        assertEquals(-21, presets.get(0).fiId);
        // The two team filters are compared as a set, so their order after -21 is left open.
        assertEquals(new HashSet<>(Arrays.asList(11, 12)),
                new HashSet<>(Arrays.asList(presets.get(1).fiId, presets.get(2).fiId)));

        // the stored table is a working lookup table for the editor's filters
        Bitmap grey = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Every channel of the input pixel is 128; a filter that leaves all three channels at 128
        // fails the check below.
        grey.eraseColor(Color.rgb(128, 128, 128));
        Bitmap out = new GPUImageView(activity).filterBitmap(grey, warm.algorithm);
        int pixel = out.getPixel(1, 1);
        assertTrue(Color.red(pixel) != 128 || Color.green(pixel) != 128 || Color.blue(pixel) != 128);

        // a second tap on "使用" hands back to the store
        download.performClick();
        // The second tap on the relabelled button returns result code 1, the code MainActivityTest
        // feeds back to bring the photo page to the front.
        assertEquals(1, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
