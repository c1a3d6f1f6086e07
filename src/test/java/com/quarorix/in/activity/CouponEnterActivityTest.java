/*
 * Clicks the four buttons of CouponEnterActivity in turn and checks the intent each one records.
 * These are the coupon list with Mode 0, the coupon list with Mode 1 started for a result, and
 * then the address add and address manage screens. The activity is built with no extras.
 */
package com.quarorix.in.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.resources.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CouponEnterActivityTest {

    /** Nothing in the app starts this screen; reached by its intent, it opens the coupon and address screens. */
    @Test
    public void itsButtonsOpenTheCouponListInBothModesAndTheAddressScreens() {
        CouponEnterActivity activity = Robolectric.buildActivity(CouponEnterActivity.class).setup().get();
        // getNextStartedActivity removes the intent it returns, so reading it right after each
        // click pairs every intent with its button.
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(ViewIds.btn_nomal_mode).performClick();
        Intent normal = shadow.getNextStartedActivity();
        assertEquals(CouponSelectActivity.class.getName(), normal.getComponent().getClassName());
        assertEquals(0, normal.getIntExtra("Mode", -1));

        activity.findViewById(ViewIds.btn_select_mode).performClick();
        // A start for a result is recorded together with its request code, here expected to be
        // 101.
        ShadowActivity.IntentForResult select = shadow.getNextStartedActivityForResult();
        assertEquals(CouponSelectActivity.class.getName(), select.intent.getComponent().getClassName());
        assertEquals(1, select.intent.getIntExtra("Mode", -1));
        assertEquals(101, select.requestCode);

        activity.findViewById(ViewIds.btn_add_address).performClick();
        // The add and manage buttons each start one plain activity, read in click order.
        assertEquals(AddressAddActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(ViewIds.btn_list_address).performClick();
        assertEquals(AddressManageActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
