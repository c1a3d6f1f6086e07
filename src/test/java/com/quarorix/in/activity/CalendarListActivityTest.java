/*
 * Robolectric tests of the calendar list screen once twelve photos have been picked.
 * startWithTwelvePhotos sets up the host, fills the application's calendar pick config and starts
 * the screen the way the picker would. Each test then taps next and the confirm popup's
 * cancel_btn, after which the screen composes the calendar in the background. Composition runs off
 * the main thread, so the tests sleep for real and idle the main looper in a loop until the
 * awaited result appears. One test checks the upload intent and the other checks the life of the
 * progress dialog.
 */
package com.quarorix.in.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.res.pick.CalendarPickConfig;
import app.resources.ViewIds;

import com.google.gson.Gson;
import com.quarorix.in.entity.ProductInfo;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import starts.PrintShopHost;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarListActivityTest {

    /**
     * Four test-classpath pictures are reused in turn as PHOTOS[i % 4], so months 0, 4 and 8 all
     * get garden.jpg.
     */
    private static final String[] PHOTOS = {"/photos/Family/garden.jpg", "/photos/Family/party.jpg",
            "/photos/Travel/sea.jpg", "/photos/Travel/tower.jpg"};

    @Test
    public void uploadRendersTwelveMonthsWithTheirPhotos() throws Exception {
        CalendarListActivity activity = startWithTwelvePhotos().get();

        activity.findViewById(ViewIds.next_txt).performClick();
        // first upload: the preview asks to confirm
        PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        confirm.getContentView().findViewById(ViewIds.cancel_btn).performClick();
        Intent upload = null;
        // Polls for at most 600 rounds of 50 ms, about 30 s, and idles the main looper each round
        // so results posted from background work run. It stops at the first activity the screen
        // starts.
        for (int i = 0; i < 600 && upload == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            upload = shadowOf(activity).getNextStartedActivity();
        }

        // Null here means no upload screen was started within the polling window.
        assertNotNull(upload);
        assertEquals(UploadLomoActivity.class.getName(), upload.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        ArrayList<QuarorixGalleryItem> items = (ArrayList<QuarorixGalleryItem>) upload.getSerializableExtra("selGalleryItems");
        // Twelve months times two items each: a cover and a rendered page.
        assertEquals(24, items.size());
        for (int month = 0; month < 12; month++) {
            // Items come in month order as pairs: for month 3 the cover is at index 6 and its page
            // at index 7, and the cover's id is "303", as the helper named it.
            QuarorixGalleryItem cover = items.get(month * 2);
            QuarorixGalleryItem page = items.get(month * 2 + 1);
            // each month uploads its photo and its printed page as one group
            assertEquals("30" + month, cover.getImgId());
            // Both items of a month carry the cover's id as their upload group id, which ties them
            // together as one upload.
            assertEquals(cover.getImgId(), page.getUploadGroupImgId());
            assertEquals(cover.getImgId(), cover.getUploadGroupImgId());
            assertTrue(cover.getCropFilePath().endsWith(".calendarcover"));
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // inJustDecodeBounds reads only the file header, so the page size is checked without
            // allocating its pixels.
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(page.getCropFilePath(), bounds);
            assertEquals(2092, bounds.outWidth);
            assertEquals(1225, bounds.outHeight);
        }
    }

    @Test
    public void theProgressDialogShowsWhileTheCalendarIsComposedAndCloses() throws Exception {
        // The controller is kept so the lifecycle can be driven through to destroy at the end.
        ActivityController<CalendarListActivity> controller = startWithTwelvePhotos();
        CalendarListActivity activity = controller.get();

        activity.findViewById(ViewIds.next_txt).performClick();
        PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        confirm.getContentView().findViewById(ViewIds.cancel_btn).performClick();

        // The latest shown dialog is taken to be the composition progress dialog that the tap
        // opened.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertNotNull(progress);
        assertTrue(progress.isShowing());
        // The tip is read before the main looper is first idled, so it is expected at its starting
        // 0% value.
        assertEquals("日历合成中…0%", ((TextView) progress.findViewById(ViewIds.custom_progress_tips)).getText().toString());
        // Uses the same 30 s polling as the upload test and ends once the dialog is hidden.
        for (int i = 0; i < 600 && progress.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(progress.isShowing());
        controller.pause().stop().destroy();
        // After destroy, the dialog's decor view is no longer attached to any window.
        assertFalse(progress.getWindow().getDecorView().isAttachedToWindow());
    }

    /** The calendar list of twelve photos, as the picker's "next" opens it after the start month is chosen. */
    private ActivityController<CalendarListActivity> startWithTwelvePhotos() throws Exception {
        PrintShopHost.setUp(RuntimeEnvironment.getApplication(), 0);
        // the calendar's pick: product, then the start month chosen on CalendarPickActivity
        CalendarPickConfig config = (CalendarPickConfig) QuarorixInApplication.getInstance().switchProductType(5);
        config.setProductInfo(new Gson().fromJson("{\"id\":106,\"productType\":5,\"name\":\"台历\",\"ext\":\"\"}", ProductInfo.class));
        // Title and subtitle hold the start year and month, as CalendarPickActivity writes them on
        // next; here the calendar starts in month 3 of 2019.
        config.setTitleText("2019");
        config.setSubtitleText("3");
        config.setMonths(null);
        ArrayList<QuarorixGalleryItem> photos = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            // Each copy is named after its image id, from "300.jpg" to "3011.jpg", in the app's
            // cache directory.
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "30" + i + ".jpg");
            try (InputStream in = getClass().getResourceAsStream(PHOTOS[i % PHOTOS.length])) {
                // REPLACE_EXISTING lets a rerun overwrite copies left by an earlier test.
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            QuarorixGalleryItem photo = new QuarorixGalleryItem();
            photo.setImgId("30" + i);
            photo.setFilePath(file.getAbsolutePath());
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // Width and height come from the header alone and are stored on the item as the picker
            // would have them.
            BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
            photo.setWidth(bounds.outWidth);
            photo.setHeight(bounds.outHeight);
            photos.add(photo);
        }
        // as the picker's "next" does
        AppUtils.cleanCache(photos);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CalendarListActivity.class)
                .putExtra("productType", 5).putExtra("productId", "106").putExtra("selGalleryItems", photos);
        // setup() drives the activity through create, start, resume and visible, so its views
        // exist when the test clicks.
        return Robolectric.buildActivity(CalendarListActivity.class, start).setup();
    }
}
