/*
 * Checks the startup work that Robolectric runs through AppContext.onCreate before each test. The
 * first start creates the storage folder, sets the preset-order flag and enables the shipped
 * presets in FilterQuery.filterIds order, and a later start must leave that order alone. Once the
 * consent flag is set, a start fetches the server config and the filter version in the background.
 * The results are read back through FilterQuery and the AppContext getters, and the second test
 * polls the main looper because the fetches finish asynchronously.
 */
package com.netease.loftercam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import app.camera.FilterQuery;

import com.netease.loftercam.activity.session.StoragePaths;
import com.netease.loftercam.entity.filters.FilterTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppContextTest {

    @Test
    public void firstStartResetsPresetOrderOnceAndMakesStorageFolder() {
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        assertTrue(new File(StoragePaths.loftcamDir).isDirectory());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("filter_jigsaw_init_350", false));

        // the shipped presets are enabled in the order of FilterQuery.filterIds
        List<FilterTable> enabled = FilterQuery.queryEnabled();
        // Each shipped id is enabled exactly once and gets jsOrder equal to its index, so the
        // third id in filterIds has jsOrder 2.
        assertEquals(FilterQuery.filterIds.length, enabled.size());
        for (int i = 0; i < enabled.size(); i++) {
            assertEquals(FilterQuery.filterIds[i], enabled.get(i).fiId);
            assertEquals(i, enabled.get(i).jsOrder);
        }

        // a later start keeps the order the user has since set
        FilterTable first = enabled.get(0);
        // Clearing jsFlag on one preset and running onCreate again checks that the set flag stops
        // startup from enabling the presets anew, so the enabled count drops by exactly one.
        first.jsFlag = 0;
        first.save();
        app.onCreate();
        assertEquals(FilterQuery.filterIds.length - 1, FilterQuery.queryEnabled().size());
    }

    @Test
    public void startAfterConsentLoadsServerConfigAndFilterVersion() throws Exception {
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("showPermission", true).commit();
        app.onCreate();
        // Polls up to 600 times at 50 ms, about 30 s, and idles the main looper each round so
        // results posted back from the background fetch are delivered; it stops once the config is
        // present and the filter version is nonzero.
        for (int i = 0; i < 600 && (app.getConfig() == null || app.getFilterVersion() == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the stand-in server offers 3.7.0 over the installed 3.6.0, and filter teams up to version 6
        assertTrue(app.getConfig().isSelected());
        assertEquals(6, app.getFilterVersion());
    }
}
