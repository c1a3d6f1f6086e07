/*
 * Drives the Lomo card list's "next" step from start to finish under Robolectric with native
 * graphics. Two bundled photos are copied into the cache and prepared with AppUtils.cleanCache,
 * then handed to LomoCardListActivity as its selection. After the "next" click, the test polls
 * until the screen starts UploadLomoActivity. It then checks that each forwarded item has a
 * ".crop" file beside its lomo path, an md5, a wash count of 1, and a bitmap whose size matches
 * its paper orientation.
 */
package com.quarorix.in.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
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

import starts.PrintShopHost;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LomoCardListActivityTest {

    /**
     * Copies a classpath resource into the app's cache dir as imgId + ".jpg", replacing any
     * earlier copy so reruns don't fail. The width and height are taken as given, not read from
     * the file, so callers must pass the resource's real size.
     */
    private static QuarorixGalleryItem photo(String resource, String imgId, int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), imgId + ".jpg");
        try (InputStream in = LomoCardListActivityTest.class.getResourceAsStream(resource)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        QuarorixGalleryItem item = new QuarorixGalleryItem();
        item.setImgId(imgId);
        item.setFilePath(file.getAbsolutePath());
        item.setWidth(width);
        item.setHeight(height);
        return item;
    }

    @Test
    public void sixInchUploadCropsEveryPrintToItsPaperSize() throws Exception {
        PrintShopHost.setUp(RuntimeEnvironment.getApplication(), 0);
        ArrayList<QuarorixGalleryItem> photos = new ArrayList<>();
        // 400 x 300 is landscape and 240 x 320 is portrait; the expected crop sizes below follow
        // this order.
        photos.add(photo("/photos/Family/party.jpg", "101", 400, 300));
        photos.add(photo("/photos/Travel/tower.jpg", "102", 240, 320));
        // as the picker's "next" does: it cleans the cache, then starts the product's target screen
        AppUtils.cleanCache(photos);
        // The extras mirror what the picker sends: mode 0, productType 1, productId "7" and the
        // prepared selection.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LomoCardListActivity.class)
                .putExtra("mode", 0)
                .putExtra("productType", 1)
                .putExtra("productId", "7")
                .putExtra("selGalleryItems", photos);
        LomoCardListActivity activity = Robolectric.buildActivity(LomoCardListActivity.class, intent).setup().get();

        activity.findViewById(ViewIds.next_txt).performClick();
        Intent upload = null;
        // Polls up to 600 rounds of 50 ms (about 30 s), running posted main-looper work each
        // round. Cropping finishes off the main thread before the upload screen is started, and
        // the loop ends at the first started intent.
        for (int i = 0; i < 600 && upload == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            upload = shadowOf(activity).getNextStartedActivity();
        }

        assertNotNull(upload);
        assertEquals(UploadLomoActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals(1, upload.getIntExtra("productType", -1));
        @SuppressWarnings("unchecked")
        ArrayList<QuarorixGalleryItem> items = (ArrayList<QuarorixGalleryItem>) upload.getSerializableExtra("selGalleryItems");
        assertEquals(2, items.size());
        // Expected width and height per item, in selection order: the landscape photo becomes 1800
        // x 1200 and the portrait one 1200 x 1800, so the print's long side follows the photo's.
        int[][] sizes = {{1800, 1200}, {1200, 1800}};
        for (int i = 0; i < 2; i++) {
            QuarorixGalleryItem item = items.get(i);
            assertEquals(item.getLomoPath() + ".crop", item.getCropFilePath());
            assertNotNull(item.getMd5());
            assertEquals(1, item.getWashNum());
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // Decodes only the header, so the size check reads outWidth and outHeight without
            // allocating pixels.
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(item.getCropFilePath(), bounds);
            assertEquals(sizes[i][0], bounds.outWidth);
            assertEquals(sizes[i][1], bounds.outHeight);
        }
    }
}
