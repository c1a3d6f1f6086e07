/*
 * Checks that ActivityUtils' toast helpers end in a shown Toast whose own view holds the text and,
 * when asked, the icon. It also checks that the same text sent again while the first toast shows
 * gives no second toast. Each test sets up the host through PrintShopHost first and idles the main
 * looper after each call, because the toast only appears once posted work runs.
 */
package com.quarorix.in.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.resources.ViewIds;

import com.quarorix.in.util.ActivityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import starts.PrintShopHost;

@RunWith(RobolectricTestRunner.class)
public class ToastBroadcastReceiverTest {

    @Test
    public void aToastBroadcastShowsTheToast() {
        Application app = RuntimeEnvironment.getApplication();
        PrintShopHost.setUp(app, 0);

        // The true argument is what makes the icon visible; the second test shows the call without
        // it.
        ActivityUtils.showToastWithIcon(app, "地址已保存", true);
        shadowOf(Looper.getMainLooper()).idle();

        Toast toast = ShadowToast.getLatestToast();
        View view = toast.getView();
        assertEquals("地址已保存", ((TextView) view.findViewById(ViewIds.toast_text)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(ViewIds.toast_image).getVisibility());
    }

    @Test
    public void theSameTextIsNotShownTwiceWhileItShows() {
        Application app = RuntimeEnvironment.getApplication();
        PrintShopHost.setUp(app, 0);

        ActivityUtils.showToast(app, "网络不给力");
        shadowOf(Looper.getMainLooper()).idle();
        ActivityUtils.showToast(app, "网络不给力");
        shadowOf(Looper.getMainLooper()).idle();

        // The count covers every toast shown in this test, so 1 proves the second call was
        // dropped.
        assertEquals(1, ShadowToast.shownToastCount());
        // sent without "ok", so no icon
        assertEquals(View.GONE, ShadowToast.getLatestToast().getView().findViewById(ViewIds.toast_image).getVisibility());
    }
}
