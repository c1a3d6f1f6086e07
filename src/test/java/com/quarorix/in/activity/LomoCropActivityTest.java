/*
 * Exercises LomoCropActivity, the per-card crop screen, on a 360 x 740 dp screen with native
 * graphics. Each test writes a 1000 x 1000 JPEG, prepares it with AppUtils.cleanCache and opens
 * the screen through openCrop, as a card tap would. waitForBackgroundTasks lets the screen's
 * AsyncTask work and layout passes finish. One test saves and inspects the square crop returned as
 * the activity result. The other replaces the photo, backs out, and checks that a crop written
 * earlier is still on disk.
 */
package com.quarorix.in.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;

import app.resources.ViewIds;

import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import starts.PrintShopHost;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// a phone-sized screen, tall enough for the square card between the bars
@Config(qualifiers = "w360dp-h740dp")
public class LomoCropActivityTest {

    @Test
    public void savingACardWritesItsSquareCrop() throws Exception {
        PrintShopHost.setUp(RuntimeEnvironment.getApplication(), 0);
        // Product type 0 is selected on the application before the screen is built; openCrop also
        // passes productType 0, so the two agree.
        QuarorixInApplication.getInstance().switchProductType(0);
        QuarorixGalleryItem photo = photo("701");
        ArrayList<QuarorixGalleryItem> cards = new ArrayList<>();
        cards.add(photo);
        AppUtils.cleanCache(cards);
        LomoCropActivity activity = openCrop(cards, photo);

        activity.findViewById(ViewIds.complete_crop).performClick();
        // Waits up to about 30 s for the save to finish the activity. The save runs off the main
        // thread and reaches finish through posted main-thread work, so each round idles the
        // looper.
        for (int i = 0; i < 600 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(1, result.getIntExtra("state", 0));
        QuarorixGalleryItem cropped = (QuarorixGalleryItem) result.getSerializableExtra("galleryItem");
        assertEquals(photo.getLomoPath() + ".crop", cropped.getCropFilePath());
        assertNotNull(cropped.getMd5());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cropped.getCropFilePath(), bounds);
        // Both sides are checked against 862, so the saved crop must be square and smaller than
        // the 1000 px source.
        assertEquals(862, bounds.outWidth);
        assertEquals(862, bounds.outHeight);
    }

    @Test
    public void cancellingAReplaceKeepsTheOriginalsCrop() throws Exception {
        PrintShopHost.setUp(RuntimeEnvironment.getApplication(), 0);
        QuarorixInApplication.getInstance().switchProductType(0);
        QuarorixGalleryItem photo = photo("711");
        ArrayList<QuarorixGalleryItem> cards = new ArrayList<>();
        cards.add(photo);
        AppUtils.cleanCache(cards);
        // the crop an earlier save left next to the lomo file
        File crop = new File(photo.getLomoPath() + ".crop");
        new FileOutputStream(crop).close();
        photo.setCropFilePath(crop.getAbsolutePath());
        LomoCropActivity activity = openCrop(cards, photo);

        // the picker returns another photo, then the user cancels without saving
        activity.onActivityResult(0, Activity.RESULT_OK,
                new Intent().putExtra("changeGalleryItem", photo("712")));
        // Lets the replacement's background work finish before back is pressed. Back therefore
        // cancels a replace that has completed its loading, and the assertion shows the earlier
        // crop file was left in place.
        waitForBackgroundTasks();
        activity.onBackPressed();

        assertTrue(crop.exists());
    }

    // a photo the Lomo card accepts (at least 500 x 500)
    private static QuarorixGalleryItem photo(String imgId) throws Exception {
        // The file name comes from imgId, so every test needs a distinct id (701, 711, 712) to
        // avoid overwriting another photo.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), imgId + ".jpg");
        // A solid 1000 x 1000 bitmap, compressed to JPEG at quality 90; the recorded width and
        // height match it.
        Bitmap picture = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(200, 80, 40));
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        QuarorixGalleryItem photo = new QuarorixGalleryItem();
        photo.setImgId(imgId);
        photo.setFilePath(file.getAbsolutePath());
        photo.setWidth(1000);
        photo.setHeight(1000);
        return photo;
    }

    // as a card tap on LomoCardListActivity starts it
    private static LomoCropActivity openCrop(ArrayList<QuarorixGalleryItem> cards, QuarorixGalleryItem photo)
            throws Exception {
        // The photo must be the entry at index 0 of cards, because curIndex is 0 and galleryItem
        // is the same object.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), LomoCropActivity.class)
                .putExtra("galleryList", cards).putExtra("galleryItem", photo)
                .putExtra("curIndex", 0).putExtra("productType", 0);
        // setup() runs create, start and resume. The wait that follows lets image loading and
        // layout settle before a test clicks anything.
        LomoCropActivity activity = Robolectric.buildActivity(LomoCropActivity.class, start).setup().get();
        waitForBackgroundTasks();
        return activity;
    }

    /**
     * Each round samples the AsyncTask pool's active count before sleeping 50 ms and advancing the
     * main looper. It may stop only from round 39 on (the 40th round, 40 x 50 ms = 2 s), and only
     * if that round's sample showed no active task. After 600 rounds (30 s) it returns silently,
     * leaving the assertions to fail.
     */
    private static void waitForBackgroundTasks() throws Exception {
        // at least 2 s, and on until the screen's background tasks are done (up to 30 s)
        for (int i = 0; i < 600; i++) {
            // The cast relies on AsyncTask.THREAD_POOL_EXECUTOR being a ThreadPoolExecutor, which
            // getActiveCount needs.
            boolean busy = ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0;
            Thread.sleep(50);
            // lets the card's second layout pass (its square frame) run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (i >= 39 && !busy) {
                break;
            }
        }
    }
}
