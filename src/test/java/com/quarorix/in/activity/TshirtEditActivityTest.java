/*
 * Runs the T-shirt editor on a sample photo and checks what its next button hands to the upload
 * screen. The photo is copied from the test resources into the cache, run through cleanCache and
 * passed as product type 2. The screen is settled until its background tasks finish, then next is
 * clicked and waitForStart polls until a started intent appears. The checks cover the three items
 * passed on, the size of the composed print, the two shirt preview files and the grouping of the
 * items.
 */
package com.quarorix.in.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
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
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import starts.PrintShopHost;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TshirtEditActivityTest {

    /**
     * Polls up to 600 times at 50 ms and runs main-thread work each time. It returns the first
     * started intent, or null after about 30 s, which the caller's assertNotNull turns into a
     * failure.
     */
    private static Intent waitForStart(android.app.Activity activity) throws InterruptedException {
        Intent started = null;
        for (int i = 0; i < 600 && started == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivity();
        }
        return started;
    }

    @Test
    public void uploadComposesThePrintAndBothShirtPreviews() throws Exception {
        PrintShopHost.setUp(RuntimeEnvironment.getApplication(), 0);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "201.jpg");
        // If the resource is missing, the stream is null and Files.copy throws. REPLACE_EXISTING
        // overwrites a file left by an earlier run.
        try (InputStream in = getClass().getResourceAsStream("/photos/Family/garden.jpg")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        QuarorixGalleryItem photo = new QuarorixGalleryItem();
        photo.setImgId("201");
        photo.setFilePath(file.getAbsolutePath());
        photo.setWidth(300);
        photo.setHeight(300);
        ArrayList<QuarorixGalleryItem> selected = new ArrayList<>();
        selected.add(photo);
        // as the picker's "next" does: it cleans the cache, then starts the product's target screen
        AppUtils.cleanCache(selected);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TshirtEditActivity.class)
                .putExtra("productType", 2)
                .putExtra("selGalleryItems", selected);
        TshirtEditActivity activity = Robolectric.buildActivity(TshirtEditActivity.class, intent).setup().get();
        // at least 2 s, and on until the screen's background tasks are done (up to 30 s)
        for (int i = 0; i < 600; i++) {
            // busy is sampled before the sleep, and the break needs at least 40 rounds, so the
            // wait lasts about 2 to 30 s.
            boolean busy = ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0;
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            if (i >= 39 && !busy) {
                break;
            }
        }

        activity.findViewById(ViewIds.next_txt).performClick();
        Intent upload = waitForStart(activity);

        assertNotNull(upload);
        assertEquals(UploadLomoActivity.class.getName(), upload.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        ArrayList<QuarorixGalleryItem> items = (ArrayList<QuarorixGalleryItem>) upload.getSerializableExtra("selGalleryItems");
        // The composed print is the first of the three items passed on.
        assertEquals(3, items.size());
        String lomoPath = photo.getLomoPath();
        assertEquals(lomoPath + ".edit", items.get(0).getCropFilePath());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(items.get(0).getCropFilePath(), bounds);
        // The print comes out 1240 by 1840 from the 300-pixel source, read from the header only.
        assertEquals(1240, bounds.outWidth);
        assertEquals(1840, bounds.outHeight);
        assertTrue(new File(lomoPath + ".thumbman").exists());
        assertTrue(new File(lomoPath + ".thumbwoman").exists());
        // the three files travel as one upload group, previewed with the man's shirt (tab 0)
        assertEquals(items.get(0).getUploadGroupImgId(), items.get(2).getUploadGroupImgId());
        // The print item's thumbnail is the man's preview file.
        assertEquals(lomoPath + ".thumbman", items.get(0).getThumbFilePath());
    }
}
