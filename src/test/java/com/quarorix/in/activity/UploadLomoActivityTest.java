/*
 * Tests the upload screen against the test host. photos builds cropped JPEG items, uploadOf wraps
 * them in the start intent for product 102 of type 1, and waitForButton polls the retry-all button
 * until it shows a given text, using waitFor from AddressActivityTest. The first test saves a
 * delivery address through the server helper and uploads two photos. It then presses the button
 * once it shows its done text and follows the started intent into the order page to check the
 * order's name and quantity. The second test fails one upload with no active network, restores the
 * network, then checks that back on a finished upload finishes the screen.
 */
package com.quarorix.in.activity;

import static com.quarorix.in.activity.AddressActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;
import android.widget.TextView;

import app.resources.ViewIds;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.util.ActivityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import starts.PrintShopHost;

@RunWith(RobolectricTestRunner.class)
public class UploadLomoActivityTest {

    @Test
    public void uploadedPhotosBecomeThePendingOrder() throws Exception {
        PrintShopHost.setUp(RuntimeEnvironment.getApplication(), 0);
        // the buyer has an address, so a finished upload goes on to the order page
        Map<String, String> address = new HashMap<>();
        address.put("method", "saveConsign");
        address.put("receiverName", "李四");
        address.put("receiverPhone", "13912345678");
        address.put("receiverAddress", "人民路2号");
        address.put("receiverPro", "上海");
        address.put("receiverCity", "上海市");
        address.put("receiverReg", "黄浦区");
        ActivityUtils.postDataToServer(RuntimeEnvironment.getApplication(), "update.api?", address);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadLomoActivity.class);
        intent.putExtra("productType", 1);
        intent.putExtra("productId", 102L);
        intent.putExtra("selGalleryItems", photos(2));
        ActivityController<UploadLomoActivity> uploadScreen =
                Robolectric.buildActivity(UploadLomoActivity.class, intent).setup();
        final UploadLomoActivity upload = uploadScreen.get();
        // The same button serves for retry and for done; the tests read the upload state from its
        // text.
        final Button done = (Button) upload.findViewById(ViewIds.retry_all_btn);
        // waitFor repeats the given condition until it returns true.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "完成".contentEquals(done.getText());
            }
        });

        done.performClick();
        // peekNextStartedActivity leaves the intent in the queue, so getNextStartedActivity below
        // still returns it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(upload).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(upload).getNextStartedActivity();
        // the order page comes on top of the upload screen
        uploadScreen.pause().stop();
        assertEquals(OrderPayActivity.class.getName(), next.getComponent().getClassName());

        // The order screen is built from the exact intent the upload screen started.
        final OrderPayActivity pay = Robolectric.buildActivity(OrderPayActivity.class, next).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The name fills in only after the order screen has loaded, so the wait watches
                // for any text.
                return ((TextView) pay.findViewById(ViewIds.order_name)).getText().length() > 0;
            }
        });
        assertEquals("6寸照片", ((TextView) pay.findViewById(ViewIds.order_name)).getText().toString());
        // the order's quantity shows from the start
        assertEquals("1", ((TextView) pay.findViewById(ViewIds.product_number_result)).getText().toString());
    }

    @Test
    public void afterAnUploadFailedOfflineAFinishedUploadLeavesWithoutAsking() throws Exception {
        PrintShopHost.setUp(RuntimeEnvironment.getApplication(), 0);
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is saved for restoring later; setting null makes
        // getActiveNetworkInfo report no connection.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        ActivityController<UploadLomoActivity> failed =
                Robolectric.buildActivity(UploadLomoActivity.class, uploadOf(photos(2))).setup();
        // Waits for the text the button shows after the offline upload fails.
        waitForButton(failed.get(), "重新上传");
        // The failed screen is fully destroyed before the network comes back, so only state it
        // left outside the screen can reach the second one.
        failed.pause().stop().destroy();
        shadowOf(network).setActiveNetworkInfo(online);

        ActivityController<UploadLomoActivity> upload =
                Robolectric.buildActivity(UploadLomoActivity.class, uploadOf(photos(1))).setup();
        waitForButton(upload.get(), "完成");
        // Back is pressed once the second upload shows the done text; the screen should finish
        // without asking first.
        upload.get().onBackPressed();
        upload.pause().stop().destroy();

        assertTrue(upload.get().isFinishing());
    }

    private static Intent uploadOf(ArrayList<QuarorixGalleryItem> photos) {
        return new Intent(RuntimeEnvironment.getApplication(), UploadLomoActivity.class)
                .putExtra("productType", 1).putExtra("productId", 102L).putExtra("selGalleryItems", photos);
    }

    private static void waitForButton(UploadLomoActivity upload, final String text) throws Exception {
        final Button button = (Button) upload.findViewById(ViewIds.retry_all_btn);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.contentEquals(button.getText());
            }
        });
    }

    /** Cropped photos as the editors leave them: a JPEG file per item, each its own group. */
    static ArrayList<QuarorixGalleryItem> photos(int count) throws Exception {
        ArrayList<QuarorixGalleryItem> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Files are named by index, so each call overwrites the files from the previous call.
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop" + i + ".jpg");
            Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
            // Adding i changes the blue channel slightly so the images differ: i 1 gives
            // 0xFF3366CD.
            bitmap.eraseColor(0xFF3366CC + i);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            QuarorixGalleryItem item = new QuarorixGalleryItem();
            // nanoTime keeps ids apart across calls, even though the file names repeat.
            item.setImgId("photo-" + i + "-" + System.nanoTime());
            item.setFilePath(file.getPath());
            // The crop path is the file itself, so each item looks already cropped.
            item.setCropFilePath(file.getPath());
            items.add(item);
        }
        return items;
    }
}
