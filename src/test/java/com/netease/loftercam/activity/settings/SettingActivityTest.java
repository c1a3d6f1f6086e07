/*
 * Checks the settings screen. The sound checkbox is stored under camera_sound only when back is
 * pressed, and the save-quality row opens its own screen. The update check shows a loading dialog,
 * then an UpdateDialog with the release notes, and its confirm starts UpdateService with the
 * download address. Each test builds a fresh screen and reads default SharedPreferences or
 * Robolectric's queues of started intents and dialogs.
 */
package com.netease.loftercam.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ezxr.loftercam.R;
import com.netease.loftercam.activity.MainActivity;
import com.netease.loftercam.activity.SaveQualityActivity;
import com.netease.loftercam.update.UpdateService;
import com.netease.loftercam.widget.UpdateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void soundOptionIsSavedOnlyWhenLeavingWithBack() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("版本: 3.6.0", ((TextView) activity.findViewById(R.id.tvVersionName)).getText().toString());
        CheckBox sound = (CheckBox) activity.findViewById(R.id.cbSoundCheck);
        // Sound starts unchecked, so one click turns it on.
        assertFalse(sound.isChecked());

        sound.performClick();
        // Still false right after the click: the new state is held by the screen and not written
        // yet.
        assertFalse(prefs.getBoolean("camera_sound", false));
        // Checking this start removes it from the queue, so the intent read after back is the one
        // back itself starts.
        activity.findViewById(R.id.rlSaveQuality).performClick();
        assertEquals(SaveQualityActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Back writes the toggle, finishes the screen and starts MainActivity rather than only
        // returning.
        activity.findViewById(R.id.ivSettingBack).performClick();
        assertTrue(prefs.getBoolean("camera_sound", false));
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateCheckShowsNewVersionAndStartsItsDownload() throws Exception {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The loading dialog shows at once while the version request is answered off the main
        // thread.
        activity.findViewById(R.id.rlCheckForUpdate).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Up to 600 waits of 50 ms; the loop stops as soon as the newest dialog is an
        // UpdateDialog.
        for (int i = 0; i < 600 && !(ShadowDialog.getLatestDialog() instanceof UpdateDialog); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the stand-in server offers 3.7.0 over the installed 3.6.0
        UpdateDialog update = (UpdateDialog) ShadowDialog.getLatestDialog();
        // The loading dialog is closed once the answer arrives.
        assertFalse(loading.isShowing());
        assertEquals("新增6款滤镜\n修复拍照时偶尔卡顿的问题",
                ((TextView) update.findViewById(R.id.tvUpdateMessage)).getText().toString());

        // on Wi-Fi the update service gets the APK's address at once
        update.findViewById(R.id.tvUpdateConfirm).performClick();
        // Confirm dismisses the dialog and starts UpdateService with the APK address in the
        // Key_Down_Url extra.
        assertFalse(update.isShowing());
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        assertEquals("http://api.camera.example/download/loftcam-3.7.0.apk", service.getStringExtra("Key_Down_Url"));
    }
}
