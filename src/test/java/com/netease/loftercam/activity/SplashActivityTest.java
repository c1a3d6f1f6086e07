/*
 * Exercises the launcher's splash screen through its privacy consent panels and its ad phase. It
 * reads the default SharedPreferences flag showPermission and moves the splash clock by idling the
 * paused main looper. launch() resolves the launcher intent, so the manifest's entry point and
 * application class are checked on the way. Tests that must see no ad replace the AsyncTask
 * executor with one that drops every task, and @After restores the real one.
 */
package com.netease.loftercam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ezxr.loftercam.R;
import com.netease.loftercam.web.ArLinkSpan;
import com.netease.loftercam.web.NEAIWebActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Robolectric's application for the running test; its default preferences hold the consent
     * flag the splash reads and writes.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** Starts the app the way the launcher does. */
    private SplashActivity launch() {
        // Starting from the package's launch intent, not a bare class, checks that the manifest
        // makes SplashActivity the launcher entry and AppContext the application.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(app instanceof AppContext);
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    private static void assertStarted(Class<?> screen, SplashActivity splash) {
        // getNextStartedActivity removes the intent from Robolectric's queue, so a second call
        // sees only a later start.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @After
    public void resetExecutor() {
        // Without reset, the no-op executor set by one test would stay in place for the next and
        // silently swallow its AsyncTasks.
        ShadowPausedAsyncTask.reset();
    }

    @Test
    public void firstRunAgreeSavesConsentAndOpensMainWhenNoAdCame() {
        // the ad request never answers: the splash goes on after its timeout
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
            }
        });
        SplashActivity splash = launch();
        // With no showPermission stored, the first privacy panel is what the user sees.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.privacy_ll).getVisibility());

        splash.findViewById(R.id.agree_btn).performClick();
        // The flag is written by the click itself, before any looper work runs.
        assertTrue(prefs().getBoolean("showPermission", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(splash.getSupportFragmentManager().findFragmentById(R.id.root));
        // Nothing has started at 1500 ms, and MainActivity has started at 2100 ms, so the splash
        // timeout falls between those two points.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertStarted(MainActivity.class, splash);
    }

    @Test
    public void disagreeShowsSecondPanelWithPrivacyLinkAndQuitCloses() {
        SplashActivity splash = launch();
        // Disagree swaps the first panel for the second without writing the consent flag.
        splash.findViewById(R.id.disagree_btn).performClick();
        assertEquals(View.GONE, splash.findViewById(R.id.privacy_ll).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.privacy_respect_ll).getVisibility());

        TextView text = (TextView) splash.findViewById(R.id.privacy_respect_content);
        // The privacy text carries ArLinkSpan spans; the first one is clicked directly rather than
        // through a touch event.
        ArLinkSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ArLinkSpan.class);
        links[0].onClick(text);
        Intent web = shadowOf(splash).getNextStartedActivity();
        assertEquals(NEAIWebActivity.class.getName(), web.getComponent().getClassName());
        // The address comes from the string resource privacy_url and travels in the
        // ar_redirect_url extra.
        assertEquals(app.getString(R.string.privacy_url), web.getStringExtra("ar_redirect_url"));
        // A non-null resolve shows the web screen is declared in the manifest, and building it
        // shows it can start from this intent.
        assertNotNull(app.getPackageManager().resolveActivity(web, 0));
        Robolectric.buildActivity(NEAIWebActivity.class, web).setup();

        // Quitting from the second panel finishes the splash and leaves showPermission false, so
        // the next launch shows the first panel again.
        splash.findViewById(R.id.respect_quit_btn).performClick();
        assertTrue(splash.isFinishing());
        assertFalse(prefs().getBoolean("showPermission", false));
    }

    @Test
    public void backDuringTheSplashOpensNoMainScreenAfterwards() {
        // no ad answers: the splash would go on after its timeout
        ShadowPausedAsyncTask.overrideExecutor(command -> { });
        // commit() writes synchronously, so the splash already sees consent given and shows no
        // panel.
        prefs().edit().putBoolean("showPermission", true).commit();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        SplashActivity splash = controller.get();

        // Back finishes the splash, and the controller then destroys it. Ten seconds of looper
        // time, well past the 2.1 s the first test needed, still start nothing, so the timeout
        // does not outlive the screen.
        splash.onBackPressed();
        assertTrue(splash.isFinishing());
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void laterRunShowsAdWithCountdownAndSkipOpensMain() throws InterruptedException {
        // Consent is already stored, so this launch goes straight to the ad phase.
        prefs().edit().putBoolean("showPermission", true).commit();
        SplashActivity splash = launch();
        assertNull(splash.getSupportFragmentManager().findFragmentById(R.id.root));
        View ad = splash.findViewById(R.id.fl_ad);
        // the ad comes from the stand-in server in real time; the splash clock stands still meanwhile
        for (int i = 0; i < 600 && ad.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, ad.getVisibility());
        Button skip = (Button) splash.findViewById(R.id.btn_skip);
        // the skip button counts the seconds down
        int seconds = Integer.parseInt(skip.getText().toString().replace("s", ""));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals((seconds - 1) + "s", skip.getText().toString());
        // The countdown ticking alone does not start MainActivity.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Skip leads to MainActivity once the looper runs what the click posted.
        skip.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertStarted(MainActivity.class, splash);
    }
}
