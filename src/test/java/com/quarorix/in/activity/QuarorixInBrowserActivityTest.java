package com.quarorix.in.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.resources.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import starts.PrintShopHost;

@RunWith(RobolectricTestRunner.class)
public class QuarorixInBrowserActivityTest {

    @Test
    public void theShopLinkOpensTheShopPageAndKeepsThePageInTheShop() {
        PrintShopHost.setUp(RuntimeEnvironment.getApplication(), 0);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.printshop.example/inpin"));
        intent.setClass(RuntimeEnvironment.getApplication(), QuarorixInBrowserActivity.class);
        QuarorixInBrowserActivity browser = Robolectric.buildActivity(QuarorixInBrowserActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        WebView webView = (WebView) browser.findViewById(ViewIds.quarorixBrowerWView);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("http://www.printshop.example/yin/photo/index", shadow.getLastLoadedUrl());
        assertEquals("1", shadow.getLastAdditionalHttpHeaders().get("LOFTERYININNERBROWSER"));
        assertEquals("0", shadow.getLastAdditionalHttpHeaders().get("LOFTERYINAPPTYPE"));

        // only the shop's contact and pay pages may be opened from inside a page
        WebViewClient client = shadow.getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://www.printshop.example/yin/pay/order?id=7"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://www.elsewhere.example/"));

        // a payment hands its order to the page
        Intent paid = new Intent("com.quarorix.in.pay");
        paid.putExtra("order", "{\"id\":7}");
        browser.sendBroadcast(paid);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:getOrderInfo(\"{\\\"id\\\":7}\")", shadow.getLastLoadedUrl());
    }
}
