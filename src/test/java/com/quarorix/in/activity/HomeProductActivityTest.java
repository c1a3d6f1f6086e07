package com.quarorix.in.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.widget.PopupWindow;

import app.res.pick.PickConfig;
import app.resources.ViewIds;

import com.quarorix.in.entity.YinHomeProduct;
import com.quarorix.in.pull2refresh.BaseViewHolder;
import com.quarorix.in.service.DownloadService;
import com.quarorix.in.util.ActivityUtils;
import com.quarorix.in.util.AppUtils;
import com.quarorix.in.view.HomeProductAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import starts.PrintShopHost;

@RunWith(RobolectricTestRunner.class)
public class HomeProductActivityTest {

    @Before
    public void setUp() {
        // free space for the image cache, which refuses to write with less than 10 MiB free
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
        PrintShopHost.setUp(RuntimeEnvironment.getApplication(), 0);
    }

    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The intent the home-list row of the first product that matches opens. */
    private static Intent productIntent(Predicate<YinHomeProduct> wanted) throws InterruptedException {
        HomeProductListActivity list = Robolectric.buildActivity(HomeProductListActivity.class).setup().get();
        final RecyclerView recycler = (RecyclerView) list.findViewById(ViewIds.recycler_view);
        waitUntil(() -> recycler.getAdapter().getItemCount() > 1);
        HomeProductAdapter adapter = (HomeProductAdapter) recycler.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (wanted.test(adapter.getItem(i).getData())) {
                recycler.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                BaseViewHolder row = (BaseViewHolder) recycler.findViewHolderForAdapterPosition(i);
                row.getView(ViewIds.image_view).performClick();
                return shadowOf(list).getNextStartedActivity();
            }
        }
        throw new AssertionError("no such product on the home list");
    }

    @Test
    public void startOpensThePickerOfTheProductTypeAndPayClosesThePage() throws Exception {
        Intent intent = productIntent(p -> p.getProductInfo().getProductType() == 2);
        YinHomeProduct product = (YinHomeProduct) intent.getSerializableExtra("YinHomeProduct");
        HomeProductActivity activity = Robolectric.buildActivity(HomeProductActivity.class, intent).setup().get();

        final ViewPager pager = (ViewPager) activity.findViewById(ViewIds.view_pager);
        assertEquals(product.getDetailUrls().size(), pager.getAdapter().getCount());
        waitUntil(() -> ((ImageView) pager.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        assertEquals(product.getDetailUrls().size(), ((LinearLayout) activity.findViewById(ViewIds.nav_layout)).getChildCount());

        activity.findViewById(ViewIds.start_diy_btn).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        PickConfig cfg = QuarorixInApplication.getInstance().getCurrentProduct();
        assertEquals(cfg.getPickerActivity().getName(), picker.getComponent().getClassName());
        assertEquals(2, QuarorixInApplication.getInstance().getConfig2().getCurProductType());
        assertEquals(0, picker.getIntExtra("mode", -1));
        assertEquals(2, picker.getIntExtra("productType", -1));
        assertEquals(product.getProductId(), picker.getLongExtra("productId", -1));
        assertEquals(product.getProductInfo().getName(), picker.getStringExtra("productName"));

        activity.sendBroadcast(new Intent("com.quarorix.in.pay"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDeepLinkedProductIsLoadedByItsId() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.photoprint.example/inpin/4"),
                RuntimeEnvironment.getApplication(), HomeProductListActivity.class);
        HomeProductListActivity list = Robolectric.buildActivity(HomeProductListActivity.class, link).setup().get();
        Intent intent = shadowOf(list).getNextStartedActivity();

        HomeProductActivity activity = Robolectric.buildActivity(HomeProductActivity.class, intent).setup().get();
        final TextView title = (TextView) activity.findViewById(ViewIds.nav_bar_title);
        final View loading = activity.findViewById(ViewIds.loading_view);
        waitUntil(() -> loading.getVisibility() == View.GONE);

        ViewPager pager = (ViewPager) activity.findViewById(ViewIds.view_pager);
        assertTrue(title.getText().length() > 0);
        assertTrue(pager.getAdapter().getCount() > 0);
        assertEquals(pager.getAdapter().getCount(), ((LinearLayout) activity.findViewById(ViewIds.nav_layout)).getChildCount());

        activity.findViewById(ViewIds.start_diy_btn).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(4L, ((YinHomeProduct) intent.getSerializableExtra("YinHomeProduct")).getId());
        assertEquals(QuarorixInApplication.getInstance().getCurrentProduct().getPickerActivity().getName(),
                picker.getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The stand-in server's answer to method=product for a product. */
    private static JSONObject serverProduct(long id) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("method", "product");
        params.put("homeProductId", "" + id);
        String result = ActivityUtils.postDataToServerRefreshToken(RuntimeEnvironment.getApplication(), "show.api?", params);
        JSONObject response = new JSONObject(result).optJSONObject("response");
        return response == null ? new JSONObject() : response;
    }

}
