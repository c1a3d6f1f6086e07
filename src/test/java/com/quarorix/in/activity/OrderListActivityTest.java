/*
 * Covers the order list from three sides, posting to "update.api?" through
 * ActivityUtils.postDataToServer after PrintShopHost.setUp. The first test builds a pending order
 * and pays through OrderPayActivity. It follows the dialog's OK to the OrderListActivity that
 * starts, then checks the first row's texts. The second test puts a hand-built order straight into
 * the adapter. The third submits 21 orders, pages to the end with onLoadMore, refreshes, and
 * checks that paging works again. Polling relies on waitFor, shared from AddressActivityTest.
 */
package com.quarorix.in.activity;

import static com.quarorix.in.activity.AddressActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.resources.ViewIds;
import com.google.gson.Gson;
import com.quarorix.in.entity.YinOrder;
import com.quarorix.in.pull2refresh.BaseRecyclerAdapter;
import com.quarorix.in.service.NosUploader;
import com.quarorix.in.util.ActivityUtils;
import com.quarorix.in.util.AppUtils;
import com.quarorix.in.view.OrderListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import starts.PrintShopHost;

@RunWith(RobolectricTestRunner.class)
public class OrderListActivityTest {

    @Test
    public void aSubmittedOrderIsListedUnpaid() throws Exception {
        PrintShopHost.setUp(RuntimeEnvironment.getApplication(), 0);
        // a pending order: an address, one uploaded photo and its submission
        String url = saveAddressAndUploadPhoto();
        Map<String, String> params = new HashMap<>();
        params.put("method", "submitImage");
        params.put("productId", "102");
        params.put("productType", "1");
        // The one uploaded url serves as image, original image and thumbnail.
        params.put("images", url);
        params.put("originImages", url);
        params.put("imageNums", "3");
        params.put("thumbnail", url);
        params.put("md5s", "");
        params.put("attrGroupIds", "0");
        params.put("attrGroupIdNums", "1");
        // Sends the submitImage request itself, as the upload screen would, so the pay screen
        // finds a pending order.
        ActivityUtils.postDataToServer(RuntimeEnvironment.getApplication(), "update.api?", params);

        final OrderPayActivity pay = Robolectric.buildActivity(OrderPayActivity.class).setup().get();
        // The pay screen fills the order name only after its data arrives, so the pay click below
        // waits for that text.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) pay.findViewById(ViewIds.order_name)).getText().length() > 0;
            }
        });
        pay.findViewById(ViewIds.order_price_pay).performClick();
        // The pay click opens a dialog held by AppUtils. Its OK button is pressed once getDialog()
        // returns non-null.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppUtils.getDialog() != null;
            }
        });
        AppUtils.getDialog().getContentView().findViewById(ViewIds.ok_btn).performClick();
        // The OK click must already have started OrderListActivity. That intent is reused to build
        // the list, so the list sees the same extras.
        Intent next = shadowOf(pay).getNextStartedActivity();
        assertEquals(OrderListActivity.class.getName(), next.getComponent().getClassName());

        OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class, next).setup().get();
        final RecyclerView list = (RecyclerView) orders.findViewById(ViewIds.recycler_view);
        // Rows appear only after the list's loader delivers; firstRow lays out the list again on
        // each poll.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return firstRow(list) != null;
            }
        });
        View row = firstRow(list);
        assertEquals("待支付", ((TextView) row.findViewById(ViewIds.order_state_name)).getText().toString());
        assertEquals("6寸照片  x 1", ((TextView) row.findViewById(ViewIds.order_name)).getText().toString());
        assertEquals("支付订单", ((TextView) row.findViewById(ViewIds.order_pay_btn)).getText().toString());
    }

    @Test
    public void anUnpaidOrderWithoutProductsIsListed() throws Exception {
        PrintShopHost.setUp(RuntimeEnvironment.getApplication(), 0);
        // Waits for the loading view to be GONE so the first load is done and cannot replace the
        // items set below.
        final OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return orders.findViewById(ViewIds.loading_view).getVisibility() == View.GONE;
            }
        });
        RecyclerView list = (RecyclerView) orders.findViewById(ViewIds.recycler_view);
        // A hand-built order with status 0, amount "9.90" and the current time; it has no product
        // list, as the test's name requires.
        YinOrder order = new Gson().fromJson("{\"id\":1001,\"status\":0,\"statusName\":\"待支付\",\"orderName\":\"6寸照片\","
                + "\"amount\":\"9.90\",\"createTime\":" + System.currentTimeMillis() + "}", YinOrder.class);
        ((OrderListAdapter) list.getAdapter()).setItems(Collections.singletonList(order));

        // setItems followed by the layout in firstRow binds the row at once, so no wait is needed.
        View row = firstRow(list);
        assertEquals("待支付", ((TextView) row.findViewById(ViewIds.order_state_name)).getText().toString());
        assertEquals("9.90", ((TextView) row.findViewById(ViewIds.order_sum_price)).getText().toString());
    }

    @Test
    public void loadMoreWorksAgainAfterRefreshingAtTheEndOfTheList() throws Exception {
        PrintShopHost.setUp(RuntimeEnvironment.getApplication(), 0);
        // more orders than the first page (pageSize 20) holds
        String url = saveAddressAndUploadPhoto();
        Map<String, String> params = new HashMap<>();
        // 21 rounds, each a submitImage followed by submitOrder, give one order more than the
        // 20-row first page, so a second page exists.
        for (int i = 0; i < 21; i++) {
            params.clear();
            params.put("method", "submitImage");
            params.put("productId", "102");
            params.put("images", url);
            params.put("originImages", url);
            params.put("thumbnail", url);
            ActivityUtils.postDataToServer(RuntimeEnvironment.getApplication(), "update.api?", params);
            params.clear();
            params.put("method", "submitOrder");
            ActivityUtils.postDataToServer(RuntimeEnvironment.getApplication(), "update.api?", params);
        }

        OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        awaitPage(orders);
        // Loads pages until the adapter's hasMore is false, capped at 50 pages, which leaves the
        // list at its end.
        for (int i = 0; i < 50 && hasMore(orders); i++) {
            orders.onLoadMore();
            awaitPage(orders);
        }
        // The swipe layout keeps its listener in the private field mListener. It is read by
        // reflection and called as a pull-down gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(orders.findViewById(ViewIds.swipe_layout))).onRefresh();
        awaitPage(orders);
        // After the refresh the list holds the first page again. Only a working onLoadMore can
        // raise the count above 20 and set hasMore again.
        orders.onLoadMore();
        awaitPage(orders);
        assertTrue(orders.recyclerView.getAdapter().getItemCount() > 20);
        assertTrue(hasMore(orders));
    }

    /** Saves an address for the orders and returns the url of one uploaded photo. */
    private static String saveAddressAndUploadPhoto() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("method", "saveConsign");
        params.put("receiverName", "王五");
        params.put("receiverPhone", "18612345678");
        params.put("receiverAddress", "天河路3号");
        params.put("receiverPro", "广东");
        params.put("receiverCity", "广州市");
        params.put("receiverReg", "天河区");
        ActivityUtils.postDataToServer(RuntimeEnvironment.getApplication(), "update.api?", params);
        // Borrows a prepared crop file from UploadLomoActivityTest.photos(1) and uploads it with
        // NosUploader; the returned string is the url the orders use.
        File photo = new File(UploadLomoActivityTest.photos(1).get(0).getCropFilePath());
        return NosUploader.create().upload(photo, null, null, null, null, false);
    }

    /** Runs what onLoadMore posted, then waits until the loader has delivered its page. */
    private static void awaitPage(final OrderListActivity orders) throws Exception {
        // Runs what onLoadMore posted, including delayed work, for 200 ms of looper time so the
        // loader can start. After that, a null loader 0 is taken to mean the page was delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return orders.getSupportLoaderManager().getLoader(0) == null;
            }
        });
    }

    private static boolean hasMore(OrderListActivity orders) throws Exception {
        // hasMore is private to BaseRecyclerAdapter, so it is read by reflection from the list's
        // adapter.
        Field hasMore = BaseRecyclerAdapter.class.getDeclaredField("hasMore");
        hasMore.setAccessible(true);
        return hasMore.getBoolean(orders.recyclerView.getAdapter());
    }

    /** The newest order's row, once the list has bound one. */
    private static View firstRow(RecyclerView list) {
        // Measures and lays out the list at exactly 1080 x 5000 px, so the RecyclerView creates
        // and binds rows without a window.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView state = (TextView) row.findViewById(ViewIds.order_state_name);
            // Children with no state view or an empty state text are skipped; null means no order
            // row is bound yet.
            if (state != null && state.getText().length() > 0) {
                return row;
            }
        }
        return null;
    }
}
