package com.quarorix.in.activity;

import static com.quarorix.in.activity.AddressActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.resources.ViewIds;

import com.google.gson.Gson;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.entity.YinHomeProduct;
import com.quarorix.in.util.ActivityUtils;
import com.quarorix.in.util.CacheFileUtils;
import com.quarorix.in.util.Md5Utils;

import org.json.JSONObject;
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
public class TshirtSizeSelectActivityTest {

    @Test
    public void chosenSizesBecomeTheOrderOnTheOrderPage() throws Exception {
        PrintShopHost.setUp(RuntimeEnvironment.getApplication(), 0);
        // the buyer has an address, so the submitted order goes on to the order page
        Map<String, String> params = new HashMap<>();
        params.put("method", "saveConsign");
        params.put("receiverName", "赵六");
        params.put("receiverPhone", "13712345678");
        params.put("receiverAddress", "解放路4号");
        params.put("receiverPro", "浙江");
        params.put("receiverCity", "杭州市");
        params.put("receiverReg", "上城区");
        ActivityUtils.postDataToServer(RuntimeEnvironment.getApplication(), "update.api?", params);
        // as the product page's "start" does for the T-shirt (home product 3, productId 103)
        params.clear();
        params.put("method", "product");
        params.put("homeProductId", "3");
        String reply = ActivityUtils.postDataToServer(RuntimeEnvironment.getApplication(), "show.api?", params);
        YinHomeProduct product = new Gson().fromJson(
                new JSONObject(reply).getJSONObject("response").getJSONObject("homeProduct").toString(), YinHomeProduct.class);
        QuarorixInApplication.getInstance().switchProductType(2).setProductInfo(product.getProductInfo());

        // what the T-shirt editor leaves for the photo (TshirtHelper.buildItems): the print and
        // the man's and woman's previews as one upload group, sent to the upload screen
        QuarorixGalleryItem photo = new QuarorixGalleryItem();
        photo.setImgId("301-" + System.nanoTime());
        CacheFileUtils.ensureCacheDir();
        photo.setFilePath(image(photo.getLomoPath() + ".jpg", 0xFF336699));
        photo.setCropFilePath(image(photo.getLomoPath() + ".edit", 0xFF336699));
        photo.setMd5(Md5Utils.fileMd5(new File(photo.getCropFilePath())));
        photo.setUploadGroupImgId(photo.getImgId());
        ArrayList<QuarorixGalleryItem> items = new ArrayList<>();
        items.add(photo);
        for (String gender : new String[] {"thumbman", "thumbwoman"}) {
            QuarorixGalleryItem preview = new QuarorixGalleryItem();
            preview.setImgId(photo.getImgId() + gender);
            preview.setCropFilePath(image(photo.getLomoPath() + "." + gender, 0xFFEDEDED));
            preview.setUploadGroupImgId(photo.getUploadGroupImgId());
            items.add(preview);
        }
        photo.setThumbFilePath(items.get(1).getCropFilePath());
        Intent uploadIntent = new Intent(RuntimeEnvironment.getApplication(), UploadLomoActivity.class)
                .putExtra("mode", 0).putExtra("productType", 2).putExtra("productId", 103L)
                .putExtra("productName", "定制T恤").putExtra("selGalleryItems", items).putExtra("curTab", 0);
        ActivityController<UploadLomoActivity> uploadScreen =
                Robolectric.buildActivity(UploadLomoActivity.class, uploadIntent).setup();
        final UploadLomoActivity upload = uploadScreen.get();
        final Button done = (Button) upload.findViewById(ViewIds.retry_all_btn);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "完成".contentEquals(done.getText());
            }
        });
        done.performClick();
        Intent sizes = nextStarted(upload);
        // the size screen comes on top of the upload screen
        uploadScreen.pause().stop();
        assertEquals(TshirtSizeSelectActivity.class.getName(), sizes.getComponent().getClassName());

        // two men's M and one women's S
        TshirtSizeSelectActivity activity = Robolectric.buildActivity(TshirtSizeSelectActivity.class, sizes).setup().get();
        ListView list = (ListView) activity.findViewById(ViewIds.listview);
        View manM = row(list, "男款", "M");
        manM.performClick();
        manM.findViewById(ViewIds.iv_add).performClick();
        row(list, "女款", "S").performClick();
        activity.findViewById(ViewIds.btn_commit).performClick();

        Intent next = nextStarted(activity);
        assertEquals(OrderPayActivity.class.getName(), next.getComponent().getClassName());
        final OrderPayActivity pay = Robolectric.buildActivity(OrderPayActivity.class, next).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) pay.findViewById(ViewIds.order_name)).getText().length() > 0;
            }
        });
        assertEquals("定制T恤", ((TextView) pay.findViewById(ViewIds.order_name)).getText().toString());
        assertEquals("男款 M 衣长70cm x2；女款 S 衣长60cm x1",
                ((TextView) pay.findViewById(ViewIds.order_attrs)).getText().toString());
    }

    private static Intent nextStarted(final Activity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String image(String path, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return path;
    }

    private static View row(ListView list, String sex, String size) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (sex.contentEquals(((TextView) row.findViewById(ViewIds.tv_sex)).getText())
                    && size.contentEquals(((TextView) row.findViewById(ViewIds.tv_size)).getText())) {
                return row;
            }
        }
        throw new AssertionError("no row " + sex + " " + size);
    }
}
