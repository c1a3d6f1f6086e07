/*
 * One Robolectric test of the calendar photo edit screen on a 360 by 740 dp screen. It writes a
 * one-colour 1800 by 1200 JPEG and starts the screen with that gallery item. It then waits for
 * background work with settle and taps complete_crop. Finally it checks that the item handed back
 * keeps its extra number and points at a new crop file of fixed size.
 */
package com.quarorix.in.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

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
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import starts.PrintShopHost;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class CalendarPhotoEditActivityTest {

    /**
     * THREAD_POOL_EXECUTOR is cast to ThreadPoolExecutor only to read its active task count. Each
     * round sleeps 50 ms and advances the main looper clock by 50 ms, which runs delayed posts
     * that fall due. The earliest exit is at i = 39, after 40 rounds or about 2 s, and only when
     * no pool task was active at the start of that round.
     */
    private static void settle() throws InterruptedException {
        // at least 2 s, and on until the screen's background tasks are done (up to 30 s)
        for (int i = 0; i < 600; i++) {
            boolean busy = ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0;
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (i >= 39 && !busy) {
                break;
            }
        }
    }

    @Test
    public void aMonthPhotoIsCroppedToTheCalendarCover() throws Exception {
        PrintShopHost.setUp(RuntimeEnvironment.getApplication(), 0);
        QuarorixInApplication.getInstance().switchProductType(5);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "801.jpg");
        // The picture is filled with one colour and compressed at quality 90 into the cache file.
        Bitmap picture = Bitmap.createBitmap(1800, 1200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(30, 160, 90));
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        QuarorixGalleryItem photo = new QuarorixGalleryItem();
        photo.setImgId("801");
        photo.setFilePath(file.getAbsolutePath());
        // Width and height are set by hand to match the bitmap, because the file is not decoded
        // here.
        photo.setWidth(1800);
        photo.setHeight(1200);
        // An extra number of 3 is set so the result can show that it survived the crop.
        photo.setExtraNum(3);
        ArrayList<QuarorixGalleryItem> selected = new ArrayList<>();
        selected.add(photo);
        AppUtils.cleanCache(selected);
        // as a photo tap on the calendar preview starts it
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CalendarPhotoEditActivity.class)
                .putExtra("galleryItem", photo);
        CalendarPhotoEditActivity activity = Robolectric.buildActivity(CalendarPhotoEditActivity.class, start).setup().get();
        settle();
        // the 2092 x 1225 picture is within the GL's 4096 texture limit, so the crop stays hardware-drawn
        assertEquals(View.LAYER_TYPE_NONE, activity.cropView.getLayerType());

        activity.findViewById(ViewIds.complete_crop).performClick();
        // Polls for up to 600 rounds of 50 ms, about 30 s, until the screen finishes after the
        // crop is saved.
        for (int i = 0; i < 600 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result intent carries the edited item under the same "galleryItem" key that started
        // the screen.
        QuarorixGalleryItem cropped = (QuarorixGalleryItem) shadowOf(activity).getResultIntent().getSerializableExtra("galleryItem");
        assertEquals(3, cropped.getExtraNum());
        // The crop path is the original item's lomo path with ".calendarcover" added.
        assertEquals(photo.getLomoPath() + ".calendarcover", cropped.getCropFilePath());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cropped.getCropFilePath(), bounds);
        // This is the same 2092 by 1225 size as the month pages checked in the calendar list test.
        assertEquals(2092, bounds.outWidth);
        assertEquals(1225, bounds.outHeight);
    }
}
