/*
 * Robolectric tests of the product detail page, reached the way the app reaches it. productIntent
 * builds the home product list, waits for its items, taps the image of the first product that
 * matches a predicate and returns the intent that tap records. Each test builds
 * HomeProductActivity from such an intent or from a deep link. The tests cover what start does in
 * the plain, flash-sale and upgrade cases, how a pay broadcast closes the page, loading a product
 * by id, and the timed turning of detail images. setUp runs before each test, and waitUntil is the
 * shared polling loop.
 */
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
import app.resources.DrawableRes;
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

import java.time.Duration;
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

    /**
     * Each round checks the condition, idles the main looper and sleeps 20 ms, for up to 1500
     * rounds or about 30 s. The last assert tests the condition once more, so a late success still
     * passes. The method is package-private and static, so other tests in the package can use it.
     */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The intent the home-list row of the first product that matches opens. */
    private static Intent productIntent(Predicate<YinHomeProduct> wanted) throws InterruptedException {
        // A fresh home list is built on every call.
        HomeProductListActivity list = Robolectric.buildActivity(HomeProductListActivity.class).setup().get();
        final RecyclerView recycler = (RecyclerView) list.findViewById(ViewIds.recycler_view);
        // Waits for at least two items before searching the list.
        waitUntil(() -> recycler.getAdapter().getItemCount() > 1);
        HomeProductAdapter adapter = (HomeProductAdapter) recycler.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // getData() gives the YinHomeProduct behind each row.
            if (wanted.test(adapter.getItem(i).getData())) {
                // findViewHolderForAdapterPosition returns null for rows that are not laid out, so
                // the list scrolls to the row and idles the looper first.
                recycler.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                BaseViewHolder row = (BaseViewHolder) recycler.findViewHolderForAdapterPosition(i);
                row.getView(ViewIds.image_view).performClick();
                // Only the first matching product is used.
                return shadowOf(list).getNextStartedActivity();
            }
        }
        throw new AssertionError("no such product on the home list");
    }

    @Test
    public void startOpensThePickerOfTheProductTypeAndPayClosesThePage() throws Exception {
        Intent intent = productIntent(p -> p.getProductInfo().getProductType() == 2);
        // The list passes the product itself as a serializable extra, which the test keeps to
        // compare against the page.
        YinHomeProduct product = (YinHomeProduct) intent.getSerializableExtra("YinHomeProduct");
        HomeProductActivity activity = Robolectric.buildActivity(HomeProductActivity.class, intent).setup().get();

        final ViewPager pager = (ViewPager) activity.findViewById(ViewIds.view_pager);
        // There is one pager page and one nav dot per detail URL.
        assertEquals(product.getDetailUrls().size(), pager.getAdapter().getCount());
        // Waits until the first detail image has loaded into its ImageView; the image cache
        // depends on the free space registered in setUp.
        waitUntil(() -> ((ImageView) pager.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        assertEquals(product.getDetailUrls().size(), ((LinearLayout) activity.findViewById(ViewIds.nav_layout)).getChildCount());

        activity.findViewById(ViewIds.start_diy_btn).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        // The current product config after the tap decides which picker class is started.
        PickConfig cfg = QuarorixInApplication.getInstance().getCurrentProduct();
        assertEquals(cfg.getPickerActivity().getName(), picker.getComponent().getClassName());
        assertEquals(0, picker.getIntExtra("mode", -1));
        assertEquals(2, picker.getIntExtra("productType", -1));
        // The product id travels as a long and the name as a string.
        assertEquals(product.getProductId(), picker.getLongExtra("productId", -1));
        assertEquals(product.getProductInfo().getName(), picker.getStringExtra("productName"));

        // A broadcast with this action finishes the page.
        activity.sendBroadcast(new Intent("com.quarorix.in.pay"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDeepLinkedProductIsLoadedByItsId() throws Exception {
        // The list is started with a VIEW intent whose last path segment, 4, is the product id
        // checked further down.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.photoprint.example/inpin/4"),
                RuntimeEnvironment.getApplication(), HomeProductListActivity.class);
        HomeProductListActivity list = Robolectric.buildActivity(HomeProductListActivity.class, link).setup().get();
        // The list forwards the link straight to the detail page, so the first started intent
        // belongs to that page.
        Intent intent = shadowOf(list).getNextStartedActivity();

        HomeProductActivity activity = Robolectric.buildActivity(HomeProductActivity.class, intent).setup().get();
        final TextView title = (TextView) activity.findViewById(ViewIds.nav_bar_title);
        final View loading = activity.findViewById(ViewIds.loading_view);
        // The product is fetched by its id, so the page is checked only after its loading view has
        // gone.
        waitUntil(() -> loading.getVisibility() == View.GONE);

        ViewPager pager = (ViewPager) activity.findViewById(ViewIds.view_pager);
        assertTrue(title.getText().length() > 0);
        assertTrue(pager.getAdapter().getCount() > 0);
        assertEquals(pager.getAdapter().getCount(), ((LinearLayout) activity.findViewById(ViewIds.nav_layout)).getChildCount());

        activity.findViewById(ViewIds.start_diy_btn).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        // The forwarded product carries the id 4 taken from the link.
        assertEquals(4L, ((YinHomeProduct) intent.getSerializableExtra("YinHomeProduct")).getId());
        assertEquals(QuarorixInApplication.getInstance().getCurrentProduct().getPickerActivity().getName(),
                picker.getComponent().getClassName());
        // The tap started exactly one activity.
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

    /**
     * Walks the server's home product list and asks for each product's details. The first
     * flash-sale product seen for each restrictedProductCode is opened from the home list, and its
     * start tap is checked. The final assert needs exactly the codes -2, -1 and 1, so a missing
     * code or any other code fails the test.
     */
    @Test
    public void flashSaleStatesDecideWhatStartDoes() throws Exception {
        Set<Integer> seen = new HashSet<>();
        Map<String, String> params = new HashMap<>();
        params.put("method", "home");
        JSONArray home = new JSONObject(ActivityUtils.postDataToServerRefreshToken(RuntimeEnvironment.getApplication(), "show.api?", params))
                .getJSONObject("response").getJSONObject("home").getJSONArray("homeProductList");
        for (int i = 0; i < home.length(); i++) {
            final long productId = home.getJSONObject(i).getLong("id");
            JSONObject answer = serverProduct(productId);
            // Skips products with no details, products that are not flash-sale items, and codes
            // already tested.
            if (!answer.has("homeProduct")
                    || !answer.getJSONObject("homeProduct").getJSONObject("productInfo").getBoolean("isSpike")
                    || seen.contains(answer.getInt("restrictedProductCode"))) {
                continue;
            }
            int code = answer.getInt("restrictedProductCode");
            seen.add(code);
            // productId is final so the lambda can capture it.
            Intent intent = productIntent(p -> p.getId() == productId);
            HomeProductActivity activity = Robolectric.buildActivity(HomeProductActivity.class, intent).setup().get();
            final TextView restrict = (TextView) activity.findViewById(ViewIds.restrict_product_txt);
            final TextView start = (TextView) activity.findViewById(ViewIds.start_diy_btn);
            // The restriction text shows once the page has its flash-sale state, and it must match
            // restrictedProductMsg.
            waitUntil(() -> restrict.getVisibility() == View.VISIBLE);
            assertEquals(answer.getString("restrictedProductMsg"), restrict.getText().toString());

            start.performClick();
            if (code == 1) {
                // The picker may start only after a background check, so peekNextStartedActivity
                // waits without removing the intent that the next line reads.
                waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
                assertEquals(QuarorixInApplication.getInstance().getCurrentProduct().getPickerActivity().getName(),
                        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            } else if (code == -1) {
                // Code -1 shows a confirm popup instead of the picker. The test waits until the
                // latest popup is showing, then checks the prefix of its text.
                waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                        && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
                TextView content = (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                        .getContentView().findViewById(ViewIds.confirm_content);
                assertTrue(content.getText().toString().startsWith("活动将于"));
                assertNull(shadowOf(activity).getNextStartedActivity());
            } else if (code == -2) {
                // the availability check the tap started has answered when its loader is dropped
                waitUntil(() -> activity.getSupportLoaderManager().getLoader(0) == null);
                // Code -2 changes the start button's text and starts nothing.
                assertEquals("已 售 罄", start.getText().toString());
                assertNull(shadowOf(activity).getNextStartedActivity());
            }
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList(-2, -1, 1)), seen);
    }

    @Test
    public void aProductForANewerAppOffersTheUpgradeInsteadOfThePicker() throws Exception {
        final String version = QuarorixInApplication.getQuarorixInVersionName();
        // compareVersions below zero means the installed version is older than the product's
        // restrict version.
        Intent intent = productIntent(p -> AppUtils.compareVersions(version, p.getRestrictVersion()) < 0);
        HomeProductActivity activity = Robolectric.buildActivity(HomeProductActivity.class, intent).setup().get();

        activity.findViewById(ViewIds.start_diy_btn).performClick();
        // The tap shows a popup instead of starting the picker.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The popup's ok button starts DownloadService with the upgrade URL and an apk file name.
        popup.getContentView().findViewById(ViewIds.ok_btn).performClick();

        Intent download = shadowOf(activity).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals(PrintShopHost.UPGRADE_APK_URL, download.getStringExtra("url"));
        assertEquals("loftcam-3.7.0.apk", download.getStringExtra("apkName"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // a cleartext address is not downloaded
        QuarorixInApplication.getInstance().setChannelId(PrintShopHost.UPGRADE_APK_URL.replace("https:", "http:"));
        activity.findViewById(ViewIds.start_diy_btn).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(ViewIds.ok_btn).performClick();
        // The earlier service intent was removed by getNextStartedService, so null here means the
        // second ok started nothing.
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void detailImagesTurnEverySevenSecondsWithTheirDots() throws Exception {
        // A product with at least two detail images is needed so there is a page to turn to.
        Intent intent = productIntent(p -> p.getDetailUrls().size() >= 2);
        HomeProductActivity activity = Robolectric.buildActivity(HomeProductActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(ViewIds.view_pager);
        LinearLayout dots = (LinearLayout) activity.findViewById(ViewIds.nav_layout);
        // Idling without moving the clock runs pending setup while the pager is still on page 0.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());

        // Advancing the main looper clock by 7 s runs the delayed page turn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(1, pager.getCurrentItem());
        // getCreatedFromResId names the drawable resource each dot's background came from, showing
        // that the selected dot moved from page 0 to page 1.
        assertEquals(DrawableRes.lofterin_dot_selected, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
        assertEquals(DrawableRes.lofterin_dot_unselected, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
    }
}
