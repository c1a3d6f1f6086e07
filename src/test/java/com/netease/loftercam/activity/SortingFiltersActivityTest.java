/*
 * Drives the filter-sorting screen under Robolectric. A tap moves a filter from the enabled grid
 * to the hidden grid, and back after a change opens a confirm dialog. Save returns result code 1
 * with is_sorted, and the tapped preset drops out of FilterQuery.queryPresetsEnabled(). Both tests
 * start through startWithFiltersLaidOut, which gives the grid real children for performItemClick
 * to target.
 */
package com.netease.loftercam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import app.camera.FilterQuery;

import com.ezxr.loftercam.R;
import com.netease.loftercam.entity.filters.FilterTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SortingFiltersActivityTest {

    @Test
    public void tappedFilterMovesToTheHiddenGridAndSaveDisablesIt() throws Exception {
        SortingFiltersActivity activity = startWithFiltersLaidOut();
        GridView enabled = (GridView) activity.findViewById(R.id.dgvFilter);
        GridView hidden = (GridView) activity.findViewById(R.id.gvFilterLacked);
        // every shipped preset but "original" is enabled
        assertEquals(FilterQuery.filterIds.length - 1, enabled.getAdapter().getCount());
        assertEquals(0, hidden.getAdapter().getCount());

        // Clicking child 0 at position 0, then letting the looper run one second of scheduled
        // work, lets the move finish before the hidden adapter is counted.
        enabled.performItemClick(enabled.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, hidden.getAdapter().getCount());

        // back after a change asks before leaving; cancel stays
        activity.findViewById(R.id.ivBack).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("排序还未保存，确定放弃修改并离开吗？",
                ((TextView) ask.findViewById(R.id.tvSortWarning)).getText().toString());
        ask.findViewById(R.id.tvCancel).performClick();
        assertFalse(ask.isShowing());
        assertFalse(activity.isFinishing());

        // Save comes after the cancelled dialog, so the moved filter is still pending and gets
        // written; the result code is compared as the raw number 1.
        activity.findViewById(R.id.tvSave).performClick();
        assertEquals(1, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("is_sorted", false));
        // the first preset (fi_id -20) is no longer offered by the editor
        for (FilterTable table : FilterQuery.queryPresetsEnabled()) {
            assertFalse(table.fiId == -20);
        }
        // The grid shows filterIds.length - 2 rows after one move, as the second test checks, yet
        // the query returns filterIds.length - 1 entries, so its list holds one more than the
        // grid.
        assertEquals(FilterQuery.filterIds.length - 1, FilterQuery.queryPresetsEnabled().size());
    }

    @Test
    public void twoQuickTapsMoveOnlyOneFilterToTheHiddenGrid() throws Exception {
        SortingFiltersActivity activity = startWithFiltersLaidOut();
        GridView enabled = (GridView) activity.findViewById(R.id.dgvFilter);
        GridView hidden = (GridView) activity.findViewById(R.id.gvFilterLacked);
        // a second tap while the first filter is still on its way is ignored
        enabled.performItemClick(enabled.getChildAt(0), 0, 0);
        // Both clicks happen before any looper idling, so the second one lands while the first
        // move's scheduled work is still pending.
        enabled.performItemClick(enabled.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, hidden.getAdapter().getCount());
        // Enabled goes from length - 1 to length - 2: exactly one filter left, and the second tap
        // neither moved nor lost one.
        assertEquals(FilterQuery.filterIds.length - 2, enabled.getAdapter().getCount());
    }

    /** Opens the screen, waits for the enabled filters and lays their grid out on a 1080 x 1200 area. */
    private static SortingFiltersActivity startWithFiltersLaidOut() throws InterruptedException {
        // setup() runs the activity through create, start, resume and visible, but the filters
        // arrive later, so the grid may still be empty here.
        SortingFiltersActivity activity = Robolectric.buildActivity(SortingFiltersActivity.class).setup().get();
        GridView enabled = (GridView) activity.findViewById(R.id.dgvFilter);
        // Up to 600 polls of 50 ms, about 30 seconds: the real sleep lets background loading
        // finish, idle() runs what it posted to the main thread; if the count stays 0 the caller
        // fails on its first count check.
        for (int i = 0; i < 600 && enabled.getAdapter().getCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // An AdapterView creates its children only during layout, so without these two calls
        // getChildAt(0) would give performItemClick no view.
        enabled.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        enabled.layout(0, 0, 1080, 1200);
        return activity;
    }
}
