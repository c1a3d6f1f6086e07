/*
 * Walks the camera app's first start under Robolectric with native drawing on a fixed screen and
 * saves a PNG of each screen. fromLauncher seeds the photo store with sample pictures and grants
 * storage. It starts SplashActivity from the launcher intent, clicks through both privacy panels
 * and waits in real time for the ad image. It then moves the looper clock 5 s so the splash starts
 * its next screen, which is built from the recorded intent and shot. guide shoots the guide screen
 * alone, and shot() always idles the main looper before drawing.
 */
package starts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.ezxr.loftercam.R;
import com.netease.loftercam.activity.GuideNewActivity;
import com.netease.loftercam.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.media.PhotoStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

/**
 * Not a test: starts the camera app from its launcher (first run: privacy panels, consent, start-up
 * ad from the stand-in server, home screen over the photo store's sample pictures) and writes a PNG of each screen it shows into
 * target/screens (or -Dscreens=dir). Run: mvn test -Dtest=CameraAppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CameraAppStart {

    /**
     * The "screens" system property replaces the output folder; a relative path resolves against
     * the working directory.
     */
    private final File dir = new File(System.getProperty("screens", "target/screens"));

    private void shot(Activity activity, String name) throws IOException {
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        // At w360dp-h640dp-xhdpi one dp is two pixels, so a full-screen decor gives a 720x1280
        // bitmap; a view with no size yet would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
    }

    /** Waits in real time (the app's clock stands still) until the view shows, at most 30 s. */
    private static void waitFor(View view) throws InterruptedException {
        // 600 rounds of 50 ms give the 30 s limit; an ImageView only counts as shown once it has a
        // drawable. Reaching the limit does not fail the run, and the shot is taken anyway.
        for (int i = 0; i < 600 && !(view.getVisibility() == View.VISIBLE
                && (!(view instanceof ImageView) || ((ImageView) view).getDrawable() != null)); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void fromLauncher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PhotoStore.installSamples();
        // the user allows the storage permission that the home screen asks for
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        shot(splash, "01-privacy");
        // Disagreeing opens a second privacy panel rather than leaving, which is why the next shot
        // is taken on the same activity.
        splash.findViewById(R.id.disagree_btn).performClick();
        shot(splash, "02-privacy-second-panel");
        splash.findViewById(R.id.respect_agree_btn).performClick();
        waitFor(splash.findViewById(R.id.fl_ad));
        waitFor(splash.findViewById(R.id.img_ad));
        shot(splash, "03-splash-ad");
        // Advances the paused looper clock by 5 s so delayed posts, such as the move past the
        // splash, run; the real-time waits above do not move this clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        Intent next = shadowOf(splash).getNextStartedActivity();
        // Robolectric records started activities but does not open them, so the next one is built
        // here from that intent, its class found by name.
        Activity home = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // About 2 s of real time with idling in between lets work finishing off the main thread
        // post its results before the shot.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shot(home, "04-home");
    }

    @Test
    public void guide() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shot(Robolectric.buildActivity(GuideNewActivity.class, new Intent(app, GuideNewActivity.class)).setup().get(),
                "05-guide");
    }
}
