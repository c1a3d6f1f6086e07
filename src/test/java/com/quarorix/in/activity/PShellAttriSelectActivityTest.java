/*
 * Follows a phone-case order from model choice to upload. PShellAttriSelectActivity gets a product
 * with two attribute groups, and its iPhone 15 row is clicked. The PickerActivity intent this
 * starts is checked for group id, case image url, label and product type. That same intent, sent
 * to PShellEditActivity with a generated all-green photo, drives the editor's "next". The
 * UploadLomoActivity intent that follows must carry the scaled original and the composed ".edit"
 * print as one upload group. assertColor then samples the photo colour at the centre and the case
 * colour on the rim, both in the print and in its thumbnail.
 */
package com.quarorix.in.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import app.res.pick.PickConfig;
import app.resources.ViewIds;

import com.google.gson.Gson;
import com.quarorix.in.entity.ProductInfo;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.util.AppUtils;
import com.quarorix.in.picker.PickerActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import starts.PrintShopHost;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PShellAttriSelectActivityTest {

    // a phone-case product as the home list receives it (attrGroupImage is a JSON string)
    private static final String PRODUCT = "{\"id\":104,\"productType\":3,\"name\":\"定制手机壳\",\"yinAttrGroup\":["
            + "{\"id\":401,\"yinAttrGroupNames\":[{\"value\":\"iPhone 15\"},{\"value\":\"Apple\"}],"
            + "\"attrGroupImage\":\"[{\\\"value\\\":\\\"http://img.stubs.example/pshell-logo-apple.png\\\"},{\\\"value\\\":\\\"http://img.stubs.example/pshell-bg-apple.png\\\"}]\"},"
            + "{\"id\":403,\"yinAttrGroupNames\":[{\"value\":\"Mate 60\"},{\"value\":\"Huawei\"}],"
            + "\"attrGroupImage\":\"[{\\\"value\\\":\\\"http://img.stubs.example/pshell-logo-huawei.png\\\"},{\\\"value\\\":\\\"http://img.stubs.example/pshell-bg-huawei.png\\\"}]\"}]}";

    /**
     * The generated photo's fill, sampled back to find where the photo lands in the print.
     */
    private static final int PHOTO = Color.rgb(30, 160, 90);
    // the Apple case's colour
    private static final int CASE = Color.rgb(190, 190, 190);

    @Test
    public void aChosenModelAndPhotoAreComposedOnTheCase() throws Exception {
        // the image cache on this test's own storage, so no earlier download of the case is reused
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers the mounted external storage with 1,000,000 blocks, 500,000 free and 500,000
        // available, so it reports free space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
        PrintShopHost.setUp(RuntimeEnvironment.getApplication(), 0);
        // as the product page's "start" does for a phone case
        PickConfig config = com.quarorix.in.activity.QuarorixInApplication.getInstance().switchProductType(3);
        config.setProductInfo(new Gson().fromJson(PRODUCT, ProductInfo.class));
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PShellAttriSelectActivity.class)
                .putExtra("mode", 0).putExtra("productType", 3).putExtra("productId", "104");
        PShellAttriSelectActivity activity = Robolectric.buildActivity(PShellAttriSelectActivity.class, start).setup().get();

        RecyclerView list = (RecyclerView) activity.findViewById(ViewIds.recycler_pshell);
        // measure(0, 0) passes UNSPECIFIED for both sides. The 320 x 2000 layout then binds all
        // four rows, so the holder at position 3 exists.
        list.measure(0, 0);
        list.layout(0, 0, 320, 2000);
        // one header per brand, apple last: Huawei, Mate 60, Apple, iPhone 15
        assertEquals(4, list.getAdapter().getItemCount());
        // Position 3 is the iPhone 15 row under the Apple header.
        RecyclerView.ViewHolder model = list.findViewHolderForAdapterPosition(3);
        assertEquals("iPhone 15", ((TextView) model.itemView.findViewById(ViewIds.tv_pshell_model)).getText().toString());
        model.itemView.performClick();

        Intent picker = null;
        // Polls up to about 30 s for the model click to start the picker.
        for (int i = 0; i < 600 && picker == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            picker = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(picker);
        assertEquals(PickerActivity.class.getName(), picker.getComponent().getClassName());
        // 401 is the Apple group's id in PRODUCT, and phoneUrl must be that group's second
        // attrGroupImage entry.
        assertEquals(401L, picker.getLongExtra("attrGroupIds", 0));
        assertEquals("http://img.stubs.example/pshell-bg-apple.png", picker.getStringExtra("phoneUrl"));
        assertEquals("ios", picker.getStringExtra("label"));
        assertEquals(3, picker.getIntExtra("productType", -1));

        // the picker hands one photo (all green) to the case editor with its own extras
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "601.jpg");
        // A 1000 x 1800 portrait photo filled with PHOTO.
        Bitmap picture = Bitmap.createBitmap(1000, 1800, Bitmap.Config.ARGB_8888);
        picture.eraseColor(PHOTO);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        QuarorixGalleryItem photo = new QuarorixGalleryItem();
        photo.setImgId("601");
        photo.setFilePath(file.getAbsolutePath());
        photo.setWidth(1000);
        photo.setHeight(1800);
        ArrayList<QuarorixGalleryItem> selected = new ArrayList<>();
        selected.add(photo);
        AppUtils.cleanCache(selected);
        // new Intent(picker) keeps every picker extra (attrGroupIds, phoneUrl, label, productType)
        // and changes only the target class, adding the selection.
        Intent edit = new Intent(picker).setClass(RuntimeEnvironment.getApplication(), PShellEditActivity.class)
                .putExtra("selGalleryItems", selected);
        PShellEditActivity editor = Robolectric.buildActivity(PShellEditActivity.class, edit).setup().get();
        // Lets the editor's background work finish before "next" is clicked.
        settle();
        editor.findViewById(ViewIds.next_txt).performClick();
        Intent upload = null;
        for (int i = 0; i < 600 && upload == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            upload = shadowOf(editor).getNextStartedActivity();
        }

        assertNotNull(upload);
        assertEquals(UploadLomoActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals(401L, upload.getLongExtra("attrGroupIds", 0));
        @SuppressWarnings("unchecked")
        ArrayList<QuarorixGalleryItem> items = (ArrayList<QuarorixGalleryItem>) upload.getSerializableExtra("selGalleryItems");
        // the photo itself and the photo composed on the case, uploaded as one group
        assertEquals(2, items.size());
        assertEquals(photo.getLomoPath() + ".scaledOrigin", items.get(0).getCropFilePath());
        assertEquals(photo.getLomoPath() + ".edit", items.get(1).getCropFilePath());
        assertTrue(new File(items.get(1).getCropFilePath()).exists());
        // Both entries must share one upload group id, so they are uploaded together.
        assertEquals(items.get(0).getUploadGroupImgId(), items.get(1).getUploadGroupImgId());
        // the print shows the photo inside the case's print area, framed by the case's rim
        // (pshell-bg-apple.png: a 32 px rim of 400 x 800 in its colour, transparent inside)
        Bitmap print = BitmapFactory.decodeFile(items.get(1).getCropFilePath());
        int w = print.getWidth(), h = print.getHeight();
        assertColor(PHOTO, print.getPixel(w / 2, h / 2));
        // The rim is 32 px of the 400 px wide case image, so after scaling to width w its middle
        // lies at w * 16 / 400. For example, w = 800 gives x = 32, inside a 64 px rim.
        assertColor(CASE, print.getPixel(w * 16 / 400, h / 2));
        // and so does its preview, the print fitted into 200 x 200
        Bitmap thumb = BitmapFactory.decodeFile(items.get(1).getThumbFilePath());
        // tw is the print's width once it is fitted into 200 x 200 with its aspect kept. For a 400
        // x 800 print the scale is min(0.5, 0.25) = 0.25 and tw = 100. The check assumes the print
        // is centred horizontally, giving a left edge at (200 - 100) / 2 = 50 and a rim sample at
        // 50 + 100 * 16 / 400 = 54.
        float tw = w * Math.min(200f / w, 200f / h);
        assertColor(PHOTO, thumb.getPixel(100, 100));
        assertColor(CASE, thumb.getPixel((int) ((200 - tw) / 2 + tw * 16 / 400), 100));
    }

    /**
     * Allows 12 per channel to absorb JPEG loss; the message prints both colours as RGB hex with
     * alpha masked off.
     */
    private static void assertColor(int expected, int actual) {
        String message = String.format("expected #%06x, got #%06x", expected & 0xffffff, actual & 0xffffff);
        assertTrue(message, Math.abs(Color.red(expected) - Color.red(actual)) <= 12
                && Math.abs(Color.green(expected) - Color.green(actual)) <= 12
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 12);
    }

    /**
     * Same timing as LomoCropActivityTest's wait, at least 2 s and up to 30 s. It uses idle(),
     * which runs only work already due, without advancing the looper clock.
     */
    private static void settle() throws InterruptedException {
        // at least 2 s, and on until the screen's background tasks are done (up to 30 s)
        for (int i = 0; i < 600; i++) {
            boolean busy = ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0;
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            if (i >= 39 && !busy) {
                break;
            }
        }
    }
}
