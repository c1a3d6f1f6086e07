/*
 * Saves a new delivery address through the add screen, then finds it in the list a fresh manage
 * screen loads from the server. PrintShopHost.setUp prepares that server before each test. Server
 * answers arrive in real time, so waitFor alternates real sleeps with advancing the main looper
 * until a condition holds. findRow forces a tall layout on the list so its rows exist as children
 * to search by name.
 */
package com.quarorix.in.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.resources.ViewIds;
import com.quarorix.in.entity.YinConsign;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import starts.PrintShopHost;

@RunWith(RobolectricTestRunner.class)
public class AddressActivityTest {

    @Before
    public void setUp() {
        PrintShopHost.setUp(RuntimeEnvironment.getApplication(), 0);
    }

    @Test
    public void anAddressSavedOnTheServerIsListed() throws Exception {
        // nanoTime % 100000 gives a suffix below 100000, for example 42917, so repeated runs
        // against the same server add rows with different names.
        String name = "收货人" + System.nanoTime() % 100000;
        final AddressAddActivity add = Robolectric.buildActivity(AddressAddActivity.class).setup().get();
        ((EditText) add.findViewById(ViewIds.et_name)).setText(name);
        ((EditText) add.findViewById(ViewIds.et_phone)).setText("13812345678");
        add.findViewById(ViewIds.tv_district).performClick();
        // The district picker is the latest PopupWindow; submitting it untouched fills tv_district
        // with the default choice checked below.
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(picker.isShowing());
        picker.getContentView().findViewById(ViewIds.btnSubmit).performClick();
        assertEquals("北京市东城区", ((TextView) add.findViewById(ViewIds.tv_district)).getText().toString());
        ((EditText) add.findViewById(ViewIds.et_detail)).setText("长安街1号");

        add.findViewById(ViewIds.next_txt).performClick();
        // Saving waits on the server, so the screen finishes only after the answer comes back.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return add.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The extra key is YinConsigh exactly as written; the address entity travels as a
        // Serializable.
        YinConsign saved = (YinConsign) shadowOf(add).getResultIntent().getSerializableExtra("YinConsigh");
        assertNotNull(saved);
        assertEquals(name, saved.getReceiverName());
        // The receiver region holds only the district part, while the list row joins province,
        // district and street.
        assertEquals("东城区", saved.getReceiverReg());

        // A new manage screen loads the list from the server, so finding the row shows the address
        // was stored there and not only passed back.
        AddressManageActivity manage = Robolectric.buildActivity(AddressManageActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) manage.findViewById(ViewIds.recycler_address);
        final String wanted = name;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return findRow(list, wanted) != null;
            }
        });
        View row = findRow(list, wanted);
        assertEquals("13812345678", ((TextView) row.findViewById(ViewIds.tv_address_phone)).getText().toString());
        assertEquals("北京市东城区长安街1号", ((TextView) row.findViewById(ViewIds.tv_address_detail)).getText().toString());
    }

    private static View findRow(RecyclerView list, String name) {
        // A 5000 px height lets the RecyclerView bind many rows at once; rows beyond it would stay
        // unbound and be missed.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without a name view are skipped.
            TextView nameView = (TextView) list.getChildAt(i).findViewById(ViewIds.tv_address_name);
            if (nameView != null && name.equals(nameView.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Lets the worker threads answer and the main looper run what they posted (and its delayed work). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 1500 rounds of 20 ms, about 30 seconds; each round also moves the looper clock 20
        // ms so delayed posts come due. A condition still false after that fails with "timed out".
        for (int i = 0; i < 1500 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue("timed out", condition.call());
    }
}
