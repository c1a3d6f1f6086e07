/*
 * Follows the save-quality setting from the settings screen into shared preferences and back. The
 * quality screen is built from the intent the settings row started, an option is ticked, and
 * leaving through the back arrow must have stored it. A second instance, built without an intent,
 * then has to restore the tick from the stored value alone.
 */
package com.netease.loftercam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;

import com.ezxr.loftercam.R;
import com.netease.loftercam.activity.settings.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Native graphics, so that the screen's fonts load as on a device. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveQualityActivityTest {

    @Test
    public void chosenQualityIsWrittenOnBackForTheEditor() {
        // opened from the settings screen
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.rlSaveQuality).performClick();
        SaveQualityActivity activity = Robolectric.buildActivity(SaveQualityActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // nothing saved yet: high definition is ticked
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivHDCheck).getVisibility());

        activity.findViewById(R.id.rlOrdinary).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivOrdinaryCheck).getVisibility());
        // The two marks are exclusive: ticking ordinary must hide the high-definition one.
        assertEquals(View.GONE, activity.findViewById(R.id.ivHDCheck).getVisibility());
        activity.findViewById(R.id.ivSaveQualityBack).performClick();

        assertTrue(activity.isFinishing());
        // The ordinary option is stored as 1280 under the key save_quality in the preferences file
        // of the same name. The default of 0 makes a missing write fail this check.
        assertEquals(1280, RuntimeEnvironment.getApplication()
                .getSharedPreferences("save_quality", Context.MODE_PRIVATE).getInt("save_quality", 0));

        // the next visit shows the saved choice
        SaveQualityActivity again = Robolectric.buildActivity(SaveQualityActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.ivOrdinaryCheck).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.ivHDCheck).getVisibility());
    }
}
