package com.netease.loftercam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.ezxr.loftercam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SaveQualityActivityTest {

    @Test
    public void chosenQualityIsWrittenOnBackForTheEditor() {
        ActivityController<SaveQualityActivity> controller = Robolectric.buildActivity(SaveQualityActivity.class).setup();
        SaveQualityActivity activity = controller.get();
        // nothing saved yet: high definition is ticked
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivHDCheck).getVisibility());

        activity.findViewById(R.id.rlOrdinary).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivOrdinaryCheck).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ivHDCheck).getVisibility());
        activity.findViewById(R.id.ivSaveQualityBack).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(1280, RuntimeEnvironment.getApplication()
                .getSharedPreferences("save_quality", Context.MODE_PRIVATE).getInt("save_quality", 0));

        // the next visit shows the saved choice
        SaveQualityActivity again = Robolectric.buildActivity(SaveQualityActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.ivOrdinaryCheck).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.ivHDCheck).getVisibility());
    }
}
