/*
 * Checks the upload from the photobook page list. confirmUpload prepares the pages with
 * AppUtils.cleanCache and puts a cover in slot 1 of the photobook selection manager. It then opens
 * PhBookListActivity, clicks "next" and confirms the popup. One test waits for UploadLomoActivity
 * and checks that the cover comes first and that every page is a 1360 px square crop. It also
 * checks that the screen's own lists are unchanged. The other test presses back on the progress
 * dialog and checks that the screen stays open and starts nothing.
 */
package com.quarorix.in.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.PopupWindow;

import app.resources.ViewIds;

import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;

import starts.PrintShopHost;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhBookListActivityTest {

    /**
     * Pages cycle through these four bundled photos.
     */
    private static final String[] PHOTOS = {"/photos/Family/garden.jpg", "/photos/Family/party.jpg",
            "/photos/Travel/sea.jpg", "/photos/Travel/tower.jpg"};

    /**
     * Unlike a helper that is given dimensions, this one reads the real size from the decoded file
     * header, so each item always matches its file.
     */
    private static QuarorixGalleryItem photo(String imgId, String resource) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), imgId + ".jpg");
        try (InputStream in = PhBookListActivityTest.class.getResourceAsStream(resource)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        QuarorixGalleryItem item = new QuarorixGalleryItem();
        item.setImgId(imgId);
        item.setFilePath(file.getAbsolutePath());
        item.setWidth(bounds.outWidth);
        item.setHeight(bounds.outHeight);
        return item;
    }

    @Test
    public void uploadFitsEveryPageAndPutsTheCoverFirst() throws Exception {
        PrintShopHost.setUp(RuntimeEnvironment.getApplication(), 0);
        QuarorixInApplication.getInstance().switchProductType(4);
        ArrayList<QuarorixGalleryItem> pages = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            // Ids run from "510" to "533", and each resource is used six times; the cover's id 599
            // stays distinct.
            pages.add(photo("5" + (10 + i), PHOTOS[i % PHOTOS.length]));
        }
        // the cover chosen earlier (the cover editor's result) sits in the selection's slot 1
        QuarorixGalleryItem cover = photo("599", PHOTOS[0]);
        PhBookListActivity activity = confirmUpload(pages, cover);
        Intent upload = null;
        for (int i = 0; i < 600 && upload == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            upload = shadowOf(activity).getNextStartedActivity();
        }

        assertNotNull(upload);
        assertEquals(UploadLomoActivity.class.getName(), upload.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        ArrayList<QuarorixGalleryItem> items = (ArrayList<QuarorixGalleryItem>) upload.getSerializableExtra("selGalleryItems");
        // 25 is the cover plus the 24 pages. The cover keeps the ".phbookcover" crop path set by
        // confirmUpload and a wash count of 1.
        assertEquals(25, items.size());
        assertEquals(cover.getCropFilePath(), items.get(0).getCropFilePath());
        assertEquals(1, items.get(0).getWashNum());
        for (int i = 1; i < 25; i++) {
            QuarorixGalleryItem page = items.get(i);
            // each page is fitted onto a white 1360 x 1360 square
            assertEquals(page.getLomoPath() + ".crop", page.getCropFilePath());
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(page.getCropFilePath(), bounds);
            assertEquals(1360, bounds.outWidth);
            assertEquals(1360, bounds.outHeight);
        }
        // the screen itself keeps its 24 pages and the cover's own id
        assertEquals(24, activity.selectedItems.size());
        assertEquals("599", activity.coverItem.getImgId());
    }

    @Test
    public void backOnTheProgressDialogStopsTheUploadAndStaysOnTheScreen() throws Exception {
        PrintShopHost.setUp(RuntimeEnvironment.getApplication(), 0);
        QuarorixInApplication.getInstance().switchProductType(4);
        ArrayList<QuarorixGalleryItem> pages = new ArrayList<>();
        for (int i = 0; i < PHOTOS.length; i++) {
            // Four pages with ids 540 to 543, one per bundled photo.
            pages.add(photo("5" + (40 + i), PHOTOS[i]));
        }
        PhBookListActivity activity = confirmUpload(pages, photo("598", PHOTOS[0]));

        // The confirm click shows a progress dialog while the pages are prepared. It must be the
        // latest dialog and still showing when back arrives.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Back is sent as a down-then-up pair, since a dialog acts on the key-up of a back press
        // it saw go down.
        progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Opens the list with these pages and the cover in the selection's slot 1, and confirms the upload. */
    private static PhBookListActivity confirmUpload(ArrayList<QuarorixGalleryItem> pages, QuarorixGalleryItem cover) {
        AppUtils.cleanCache(pages);
        // The cover's crop path is set before it goes into the selection manager, and the upload
        // is expected to keep exactly this path.
        cover.setCropFilePath(cover.getLomoPath() + ".phbookcover");
        // setSelectedItems(1, ...) gets a fresh mutable list holding only the cover.
        QuarorixInApplication.getInstance().getHelper().getPhotobookState().getSelectionManager()
                .setSelectedItems(1, new ArrayList<>(Collections.singletonList(cover)));
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PhBookListActivity.class)
                .putExtra("productType", 4).putExtra("productId", "105").putExtra("selGalleryItems", pages);
        PhBookListActivity activity = Robolectric.buildActivity(PhBookListActivity.class, start).setup().get();
        activity.findViewById(ViewIds.next_txt).performClick();
        // The "next" click opens a popup rather than uploading. Its OK button starts the upload,
        // and the method returns at once without waiting.
        PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        confirm.getContentView().findViewById(ViewIds.ok_btn).performClick();
        return activity;
    }
}
