package com.quarorix.in.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.util.PayManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import starts.PrintShopHost;

@RunWith(RobolectricTestRunner.class)
public class QuarorixInSDKTest {

    private static void newRun() throws Exception {
        // a new process: the singletons start empty again
        for (Class<?> c : new Class<?>[] {QuarorixInSDK.class, QuarorixInApplication.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @Test
    public void theConfigIsKeptAcrossRuns() throws Exception {
        PrintShopHost.setUp(RuntimeEnvironment.getApplication(), 0);
        QuarorixInApplication.getInstance().switchProductType(3);

        newRun();
        PrintShopHost.setUp(RuntimeEnvironment.getApplication(), 0);

        assertEquals(3, QuarorixInSDK.getInstance().getConfig().getCurProductType());
        assertEquals("host-user-1", QuarorixInApplication.getInstance().getConfig2().getUserId());
    }

    @Test
    public void withoutAPaymentAbilityWeChatPayIsUnsupported() throws Exception {
        PrintShopHost.setUp(RuntimeEnvironment.getApplication(), 0);
        final boolean[] called = {false};

        assertFalse(QuarorixInApplication.getInstance().isPaySupported());
        assertFalse(QuarorixInApplication.getInstance().startPay2(new JSONObject("{\"orderId\":1}"),
                new PayManager.PayCallback() {
                    @Override
                    public void onResult(PayManager.PayStatus status) {
                        called[0] = true;
                    }
                }));
        assertFalse(called[0]);
    }
}
