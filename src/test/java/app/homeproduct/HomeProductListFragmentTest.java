/*
 * Robolectric tests of HomeProductListActivity and its HomeProductListFragment. They check that
 * rows come from the server's home products and open the right product, and that the coupon and
 * order tabs launch their screens. They also cover reloads that must not duplicate rows, the
 * coupon deep link being followed once, and products for a newer app version being hidden.
 * Expected values are read from the same server answers the app gets, so the tests follow the data
 * rather than fixed ids.
 */
package app.homeproduct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.ViewIds;

import com.quarorix.in.activity.CouponSelectActivity;
import com.quarorix.in.activity.HomeProductActivity;
import com.quarorix.in.activity.HomeProductListActivity;
import com.quarorix.in.activity.OrderListActivity;
import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.entity.YinHomeProduct;
import com.quarorix.in.pull2refresh.BaseViewHolder;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import starts.PrintShopHost;

/**
 * Runs the Android framework classes on the JVM, with shadows for the looper, activities and file
 * system.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeProductListFragmentTest {

    @Before
    public void setUp() {
        // free space for the image cache, which refuses to write with less than 10 MiB free
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
        // Runs before each test, which then builds its own activity.
        PrintShopHost.setUp(RuntimeEnvironment.getApplication(), 0);
    }

    /**
     * Runs every task posted to the main looper, then sleeps 20 ms so background work can finish,
     * for up to 1500 rounds (about 30 s). The final assert fails the test with "timed out" if the
     * condition never held.
     */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The stand-in server's answer to method=home. */
    private static JSONObject serverHome() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("method", "home");
        // Posts the same request the app makes for the home method; the JSON answer holds its
        // payload under "response".
        String result = ActivityUtils.postDataToServerRefreshToken(RuntimeEnvironment.getApplication(), "show.api?", params);
        return new JSONObject(result).getJSONObject("response");
    }

    /** The home products as the stand-in server answers them. */
    private static List<JSONObject> serverProducts() throws Exception {
        // The products are at response.home.homeProductList.
        JSONArray list = serverHome().getJSONObject("home").getJSONArray("homeProductList");
        List<JSONObject> products = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            products.add(list.getJSONObject(i));
        }
        return products;
    }

    private static HomeProductListActivity startList(Intent intent) throws InterruptedException {
        // setup() runs create, start and resume. The hidden loading view marks the end of the
        // first load.
        HomeProductListActivity activity = Robolectric.buildActivity(HomeProductListActivity.class, intent).setup().get();
        final View loading = activity.findViewById(ViewIds.loading_view);
        waitUntil(() -> loading.getVisibility() == View.GONE);
        return activity;
    }

    private static HomeProductAdapter adapter(Activity activity) {
        return (HomeProductAdapter) ((RecyclerView) activity.findViewById(ViewIds.recycler_view)).getAdapter();
    }

    private static List<Long> shownIds(HomeProductAdapter adapter) {
        List<Long> ids = new ArrayList<>();
        for (HomeProductAdapter.HomeProductItem item : adapter.getItems()) {
            // Ids in adapter order, so later tests can compare order as well as content.
            ids.add(item.getData().getId());
        }
        return ids;
    }

    @Test
    public void homeListShowsTheServersProductsAsImageRowsThatOpenTheirProduct() throws Exception {
        List<JSONObject> server = serverProducts();
        HomeProductListActivity activity = startList(new Intent(RuntimeEnvironment.getApplication(), HomeProductListActivity.class));
        HomeProductAdapter adapter = adapter(activity);

        List<Long> serverIds = new ArrayList<>();
        for (JSONObject p : server) {
            serverIds.add(p.getLong("id"));
        }
        List<Long> shown = shownIds(adapter);
        assertFalse(shown.isEmpty());
        // A subset rather than equality, because products needing a newer app version are filtered
        // out (see productsForANewerSdkAreHidden).
        assertTrue(serverIds.containsAll(shown));

        // the first row is an image row bound to the product's first image
        RecyclerView list = (RecyclerView) activity.findViewById(ViewIds.recycler_view);
        BaseViewHolder row = (BaseViewHolder) list.findViewHolderForAdapterPosition(0);
        YinHomeProduct first = adapter.getItem(0).getData();
        // imageUrls is a JSON array in string form; the row must be bound to the url of its first
        // entry.
        String firstUrl = new JSONArray(first.getImageUrls()).getJSONObject(0).getString("url");
        assertEquals(firstUrl, row.url);
        final ImageView image = (ImageView) row.getView(ViewIds.image_view);
        // Waits for the image to be decoded and set, which needs the cache space registered in
        // setUp.
        waitUntil(() -> image.getDrawable() instanceof BitmapDrawable);

        // the user has an id, so the coupons / my orders tabs show, with the count of usable coupons
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.myorder_coupon_layout).getVisibility());
        int coupons = serverHome().optInt("couponCodeNum");
        TextView badge = (TextView) activity.findViewById(ViewIds.coupon_num);
        // With no usable coupons the badge is INVISIBLE, not GONE.
        assertEquals(coupons > 0 ? View.VISIBLE : View.INVISIBLE, badge.getVisibility());
        if (coupons > 0) {
            assertEquals(String.valueOf(coupons), badge.getText().toString());
        }
        activity.findViewById(ViewIds.tab_btn_0).performClick();
        // getNextStartedActivity removes the intent it returns, so each click is checked against
        // its own launch.
        Intent couponScreen = shadowOf(activity).getNextStartedActivity();
        assertEquals(CouponSelectActivity.class.getName(), couponScreen.getComponent().getClassName());
        // -1 as the default makes a missing Mode extra fail.
        assertEquals(0, couponScreen.getIntExtra("Mode", -1));
        activity.findViewById(ViewIds.tab_btn_1).performClick();
        assertEquals(OrderListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        row.getView(ViewIds.image_view).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeProductActivity.class.getName(), opened.getComponent().getClassName());
        // The product goes over as a Serializable extra and is matched by id.
        assertEquals(first.getId(), ((YinHomeProduct) opened.getSerializableExtra("YinHomeProduct")).getId());
    }

    @Test
    public void reloadAfterTheCouponScreenDoesNotDuplicateRows() throws Exception {
        HomeProductListActivity activity = startList(new Intent(RuntimeEnvironment.getApplication(), HomeProductListActivity.class));
        HomeProductAdapter adapter = adapter(activity);
        List<Long> before = shownIds(adapter);
        // An array, so the anonymous observer can increment it.
        final int[] changes = {0};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });

        HomeProductListFragment fragment = (HomeProductListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("HomeProductListFragment_tag");
        // A result for request 100 makes the fragment reload. Only notifyDataSetChanged reaches
        // onChanged(), so the wait ends at a whole-list refresh.
        fragment.onActivityResult(100, Activity.RESULT_OK, null);
        waitUntil(() -> changes[0] > 0);

        // Same ids in the same order means the reload replaced the rows rather than appending a
        // second copy.
        assertEquals(before, shownIds(adapter));
    }

    @Test
    public void theCouponLinkOpensTheCoupons() throws Exception {
        // a product link is followed in HomeProductActivityTest.aDeepLinkedProductIsLoadedByItsId
        Intent coupons = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.photoprint.example/inpin/coupon"),
                RuntimeEnvironment.getApplication(), HomeProductListActivity.class);
        // The coupon link is followed while the list starts, so the coupon screen is the first
        // launch.
        Intent opened = shadowOf(startList(coupons)).getNextStartedActivity();
        assertEquals(CouponSelectActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void theCouponLinkIsNotFollowedAgainWhenTheListIsRecreated() throws Exception {
        Intent coupons = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.photoprint.example/inpin/coupon"),
                RuntimeEnvironment.getApplication(), HomeProductListActivity.class);
        ActivityController<HomeProductListActivity> controller = Robolectric.buildActivity(HomeProductListActivity.class, coupons).setup();
        waitUntil(() -> controller.get().findViewById(ViewIds.loading_view).getVisibility() == View.GONE);
        assertEquals(CouponSelectActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());

        // recreate() keeps the same intent, so the link would be followed again if the fragment
        // did not remember it.
        controller.recreate();
        waitUntil(() -> controller.get().findViewById(ViewIds.loading_view).getVisibility() == View.GONE);

        // No launch after the recreate means the link was not followed a second time.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void productsForANewerSdkAreHidden() throws Exception {
        String version = QuarorixInApplication.getQuarorixInVersionName();
        List<Long> expected = new ArrayList<>();
        List<Long> newer = new ArrayList<>();
        for (JSONObject p : serverProducts()) {
            (AppUtils.compareVersions(version, p.getString("onlineVersion")) >= 0 ? expected : newer).add(p.getLong("id"));
        }
        // Without at least one newer product the test would prove nothing about hiding.
        assertFalse(newer.isEmpty());
        HomeProductListActivity activity = startList(new Intent(RuntimeEnvironment.getApplication(), HomeProductListActivity.class));
        // Exact equality: every allowed product is shown, in the server's order.
        assertEquals(expected, shownIds(adapter(activity)));
    }
}
