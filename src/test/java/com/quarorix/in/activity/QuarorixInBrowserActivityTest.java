/*
 * Tests the in-app browser screen. open resolves a VIEW link in the BROWSABLE category through the
 * package manager, checks that it lands on this activity and starts it with that intent; loaded
 * reads the URL the WebView last loaded from its shadow. The first test covers how links map to
 * pages, the headers sent with the load, which URLs the WebViewClient lets the WebView handle, and
 * the receiver that passes a paid order into the page as a javascript call. The second test calls
 * the page bridge from a separate thread and checks the data URI returned for an empty crop file.
 */
package com.quarorix.in.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.resources.ViewIds;

import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.util.WebBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import starts.PrintShopHost;

@RunWith(RobolectricTestRunner.class)
public class QuarorixInBrowserActivityTest {

    /** The browser that a VIEW link resolves to, started with it. */
    private static QuarorixInBrowserActivity open(String link) {
        // The BROWSABLE category must match the manifest's filter for resolveActivity to pick this
        // activity.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(QuarorixInBrowserActivity.class.getName(), resolved.activityInfo.name);
        // Making the intent explicit with the resolved names lets Robolectric build the activity
        // with the same data the filter matched.
        intent.setClassName(resolved.activityInfo.packageName, resolved.activityInfo.name);
        QuarorixInBrowserActivity browser = Robolectric.buildActivity(QuarorixInBrowserActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return browser;
    }

    private static String loaded(QuarorixInBrowserActivity browser) {
        return shadowOf((WebView) browser.findViewById(ViewIds.quarorixBrowerWView)).getLastLoadedUrl();
    }

    @Test
    public void theShopsLinksOpenTheirPagesAndThePageStaysInTheShop() {
        PrintShopHost.setUp(RuntimeEnvironment.getApplication(), 0);
        // A plain shop link loads unchanged, while the custom-scheme link below loads a different
        // shop page.
        assertEquals("http://www.printshop.example/yin/order/list", loaded(open("http://www.printshop.example/yin/order/list")));
        assertEquals("http://www.printshop.example/yin/photo/index", loaded(open("quarorix://www.printshop.example/yinpin")));

        QuarorixInBrowserActivity browser = open("http://www.printshop.example/inpin");

        WebView webView = (WebView) browser.findViewById(ViewIds.quarorixBrowerWView);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("http://www.printshop.example/yin/photo/index", shadow.getLastLoadedUrl());
        // Both values come from the extra headers passed with the last loadUrl call.
        assertEquals("1", shadow.getLastAdditionalHttpHeaders().get("LOFTERYININNERBROWSER"));
        assertEquals("0", shadow.getLastAdditionalHttpHeaders().get("LOFTERYINAPPTYPE"));

        // only the shop's contact and pay pages may be opened from inside a page
        WebViewClient client = shadow.getWebViewClient();
        // false keeps the pay page inside this WebView; true for an outside host means the WebView
        // does not load it itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://www.printshop.example/yin/pay/order?id=7"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://www.elsewhere.example/"));

        // a payment hands its order to the page; only the app itself may send it
        String permission = null;
        // Searches the receivers registered on the application for the browser's orderReceiver to
        // read its registration permission; if none matches, permission stays null and the assert
        // fails.
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (receiver.broadcastReceiver == browser.orderReceiver) {
                permission = receiver.broadcastPermission;
            }
        }
        assertEquals(browser.getPackageName() + ".permission.PAY", permission);
        Intent paid = new Intent("com.quarorix.in.pay");
        paid.putExtra("order", "{\"id\":7}");
        // The broadcast is delivered through the main looper, hence the idle before the check.
        browser.sendBroadcast(paid);
        shadowOf(Looper.getMainLooper()).idle();
        // The order JSON arrives escaped and quoted as a single string argument to getOrderInfo.
        assertEquals("javascript:getOrderInfo(\"{\\\"id\\\":7}\")", shadow.getLastLoadedUrl());
    }

    @Test
    public void thePageGetsAnEmptyDataUriForAnEmptyCrop() throws Exception {
        PrintShopHost.setUp(RuntimeEnvironment.getApplication(), 0);
        File crop = new File(RuntimeEnvironment.getApplication().getCacheDir(), "empty.crop");
        // Closing a freshly opened stream leaves a zero-byte file.
        new FileOutputStream(crop).close();
        QuarorixGalleryItem item = new QuarorixGalleryItem();
        item.setImgId("empty");
        item.setFilePath(crop.getPath());
        item.setCropFilePath(crop.getPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuarorixInBrowserActivity.class)
                .putExtra("url", "http://www.printshop.example/yin/photo/index")
                .putExtra("selGalleryItem", new ArrayList<>(Collections.singletonList(item)));
        QuarorixInBrowserActivity browser = Robolectric.buildActivity(QuarorixInBrowserActivity.class, intent).setup().get();

        // The shadow returns the object the screen added to the WebView under this interface name.
        final WebBridge page = (WebBridge) shadowOf((WebView) browser.findViewById(ViewIds.quarorixBrowerWView))
                .getJavascriptInterface("ViewControllerPush");
        // the page calls the bridge on the WebView's own thread
        FutureTask<String> call = new FutureTask<>(() -> page.getCropImageBase64(0));
        // The call runs off the main thread under the name JavaBridge. The daemon flag keeps a
        // hung call from holding the JVM open, and get waits at most 10 s before throwing
        // TimeoutException.
        Thread javaBridge = new Thread(call, "JavaBridge");
        javaBridge.setDaemon(true);
        javaBridge.start();
        // With an empty file, nothing follows the comma of the data URI prefix.
        assertEquals("data:image/png;base64,", call.get(10, TimeUnit.SECONDS));
    }
}
