package com.quarorix.in.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import app.res.pick.PickConfig;
import app.resources.ViewIds;

import com.google.gson.Gson;
import com.quarorix.in.entity.ProductInfo;
import com.quarorix.in.picker.PickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import starts.PrintShopHost;

@RunWith(RobolectricTestRunner.class)
public class PShellAttriSelectActivityTest {

    // a phone-case product as the home list receives it (attrGroupImage is a JSON string)
    private static final String PRODUCT = "{\"id\":104,\"productType\":3,\"name\":\"定制手机壳\",\"yinAttrGroup\":["
            + "{\"id\":401,\"yinAttrGroupNames\":[{\"value\":\"iPhone 15\"},{\"value\":\"Apple\"}],"
            + "\"attrGroupImage\":\"[{\\\"value\\\":\\\"http://img.stubs.example/pshell-logo-apple.png\\\"},{\\\"value\\\":\\\"http://img.stubs.example/pshell-bg-apple.png\\\"}]\"},"
            + "{\"id\":403,\"yinAttrGroupNames\":[{\"value\":\"Mate 60\"},{\"value\":\"Huawei\"}],"
            + "\"attrGroupImage\":\"[{\\\"value\\\":\\\"http://img.stubs.example/pshell-logo-huawei.png\\\"},{\\\"value\\\":\\\"http://img.stubs.example/pshell-bg-huawei.png\\\"}]\"}]}";

    @Test
    public void choosingAModelLoadsItsCaseAndOpensThePicker() throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
        PrintShopHost.setUp(RuntimeEnvironment.getApplication(), 0);
        // as the product page's "start" does for a phone case
        PickConfig config = com.quarorix.in.activity.QuarorixInApplication.getInstance().switchProductType(3);
        config.setProductInfo(new Gson().fromJson(PRODUCT, ProductInfo.class));
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PShellAttriSelectActivity.class)
                .putExtra("mode", 0).putExtra("productType", 3).putExtra("productId", "104");
        PShellAttriSelectActivity activity = Robolectric.buildActivity(PShellAttriSelectActivity.class, start).setup().get();

        RecyclerView list = (RecyclerView) activity.findViewById(ViewIds.recycler_pshell);
        list.measure(0, 0);
        list.layout(0, 0, 320, 2000);
        // one header per brand, apple last: Huawei, Mate 60, Apple, iPhone 15
        assertEquals(4, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder model = list.findViewHolderForAdapterPosition(3);
        assertEquals("iPhone 15", ((TextView) model.itemView.findViewById(ViewIds.tv_pshell_model)).getText().toString());
        model.itemView.performClick();

        Intent picker = null;
        for (int i = 0; i < 200 && picker == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            picker = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(picker);
        assertEquals(PickerActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(401L, picker.getLongExtra("attrGroupIds", 0));
        assertEquals("http://img.stubs.example/pshell-bg-apple.png", picker.getStringExtra("phoneUrl"));
        assertEquals("ios", picker.getStringExtra("label"));
        assertEquals(3, picker.getIntExtra("productType", -1));
    }
}
