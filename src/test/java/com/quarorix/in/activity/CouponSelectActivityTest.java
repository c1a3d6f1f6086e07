/*
 * Tests redeeming a coupon code on CouponSelectActivity. Once the list has loaded, the first row's
 * convert button opens a dialog, and a code is typed and confirmed. The coupon it yields must then
 * appear as the second row, with its title, value and rule text. The RecyclerView is measured and
 * laid out by hand so its rows exist as child views that can be found and clicked.
 */
package com.quarorix.in.activity;

import static com.quarorix.in.activity.AddressActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.resources.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import starts.PrintShopHost;

@RunWith(RobolectricTestRunner.class)
public class CouponSelectActivityTest {

    @Test
    public void aRedeemedCodeShowsItsCouponOnTop() throws Exception {
        PrintShopHost.setUp(RuntimeEnvironment.getApplication(), 0);
        final CouponSelectActivity coupons = Robolectric.buildActivity(CouponSelectActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) coupons.findViewById(ViewIds.recycler_coupon);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Loading counts as done once the loading view is GONE.
                return coupons.findViewById(ViewIds.coupon_loadingview).getVisibility() == View.GONE;
            }
        });

        layout(list);
        // The convert button sits in child 0, and the redeemed coupon is expected as child 1.
        list.getChildAt(0).findViewById(ViewIds.btn_convert).performClick();
        // Idling the main looper lets the click's posted work run, so the input dialog is shown.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(ViewIds.et_input)).setText("LOFT10");
        dialog.findViewById(ViewIds.btn_comfirm).performClick();

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // New adapter data only becomes child views after a layout pass, so layout runs on
                // every poll. The title check makes sure child 1 is a coupon row.
                layout(list);
                return list.getChildCount() > 1 && list.getChildAt(1).findViewById(ViewIds.tv_coupon_title) != null;
            }
        });
        View row = list.getChildAt(1);
        assertEquals("新人立减10元", ((TextView) row.findViewById(ViewIds.tv_coupon_title)).getText().toString());
        assertEquals("10", ((TextView) row.findViewById(ViewIds.tv_coupon_value)).getText().toString());
        assertEquals("满49元可用，全部商品", ((TextView) row.findViewById(ViewIds.tv_coupon_info)).getText().toString());
    }

    /**
     * Exact specs of 1080 by 5000 px give the list a fixed size tall enough to hold several rows.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
    }
}
