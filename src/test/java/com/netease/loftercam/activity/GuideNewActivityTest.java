/*
 * Checks that the guide screen is shown only once. The activity must resolve from the manifest and
 * its circle view must carry an animation. The start button must store false under loft_guide_300,
 * start MainActivity and finish. A second launch in the same test then reads the stored false and
 * forwards straight to MainActivity, so the order of the two launches matters.
 */
package com.netease.loftercam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.ezxr.loftercam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuideNewActivityTest {

    @Test
    public void guideShowsOnceAndItsStartButtonOpensMain() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, GuideNewActivity.class);
        // resolveActivity returns null when the manifest does not declare the activity, which
        // fails here before any launch.
        assertNotNull(app.getPackageManager().resolveActivity(intent, 0));

        GuideNewActivity guide = Robolectric.buildActivity(GuideNewActivity.class, intent).setup().get();
        assertNotNull(guide.findViewById(R.id.ivCircle).getAnimation());
        guide.findViewById(R.id.ivToStart).performClick();
        // Reading with a default of true means a missing key fails this check; only a stored false
        // passes.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("loft_guide_300", true));
        assertEquals(MainActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());

        // later the guide forwards straight to the home screen
        GuideNewActivity again = Robolectric.buildActivity(GuideNewActivity.class, intent).setup().get();
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
