/*
 * Opens the promoted web screen with source value 3 and an author page URL. It then checks that
 * the WebView loaded exactly that URL with JavaScript enabled. Download requests are fed straight
 * to the WebView's listener, and each must start an outside activity carrying the download URL as
 * its data, for both https and http, before the back arrow finishes the screen.
 */
package com.netease.loftercam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.ezxr.loftercam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PopularizedWebActivityTest {

    @Test
    public void authorPageLoadsAndWebDownloadsLeaveForTheBrowser() {
        Intent intent = new Intent().putExtra("source_activity", 3)
                .putExtra("author_weibo_url", "http://www.example.com/author");
        PopularizedWebActivity activity = Robolectric.buildActivity(PopularizedWebActivity.class, intent).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.wvAdvertisement);
        assertEquals("http://www.example.com/author", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // Only the URL argument matters here; user agent, content disposition and mime type are
        // empty and the length is 1.
        shadowOf(web).getDownloadListener().onDownloadStart("https://www.example.com/a.apk", "", "", "", 1);
        assertEquals("https://www.example.com/a.apk", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(web).getDownloadListener().onDownloadStart("http://www.example.com/a.apk", "", "", "", 1);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.example.com/a.apk", view.getDataString());

        activity.findViewById(R.id.ivWebBack).performClick();
        assertTrue(activity.isFinishing());
    }
}
