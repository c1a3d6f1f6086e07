/*
 * Wraps one WebView. It configures the settings, installs a DialogChromeClient and a PageClient
 * that both look up this object's listener on each callback, and exposes the few WebView
 * operations the activity needs. The listener can be set after construction because the clients
 * read it only when an event fires. destroy closes any open dialog and then destroys the WebView.
 */
package com.netease.loftercam.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;

public class WebViewController implements WebHost {

    private DialogChromeClient chromeClient;
    private PageClient webClient;
    private WebView webView;
    private WebHost.WebStateListener listener;

    WebViewController(WebView view) {
        webView = view;
        configureSettings();

        chromeClient = new DialogChromeClient(this);
        webView.setWebChromeClient(chromeClient);

        webClient = new PageClient(this);
        webView.setWebViewClient(webClient);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void enableDebugging() {
        // An IllegalArgumentException from enabling debugging is swallowed, so it does not abort
        // settings setup.
        try {
            WebView.setWebContentsDebuggingEnabled(true);
        } catch (IllegalArgumentException ignored) {
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureSettings() {
        // A scale of 0 leaves the initial zoom to the WebView's default behavior.
        webView.setInitialScale(0);
        webView.setVerticalScrollBarEnabled(false);
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccess(false);


        // One private app directory, named "app_database" on disk, backs the web database,
        // geolocation and app cache paths.
        final File cacheDir = webView.getContext().getApplicationContext().getDir("database", Context.MODE_PRIVATE);
        final String cachePath = cacheDir.getPath();

        webSettings.setDatabaseEnabled(true);
        webSettings.setDatabasePath(cachePath);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath(cachePath);
        // 5 * 1024 * 1024 = 5,242,880 bytes, a 5 MB cap on the application cache.
        webSettings.setAppCacheMaxSize(5 * 1024 * 1024);
        webSettings.setAppCachePath(cachePath);
        webSettings.setAppCacheEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final ApplicationInfo applicationInfo = webView.getContext().getApplicationContext().getApplicationInfo();
            // Debuggable builds have FLAG_DEBUGGABLE set, so release is false for them and remote
            // content debugging is switched on. Builds without the flag skip this.
            final boolean release = (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
            if (!release) {
                enableDebugging();
            }
        }
    }

    public WebView.HitTestResult getHitTestResult() {
        return webView.getHitTestResult();
    }

    public WebStateListener getListener() {
        return this.listener;
    }

    /**
     * Returns true when it navigated back, which the activity treats as the back press being
     * consumed.
     */
    public boolean goBackIfPossible() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return false;
        }
    }

    public void setListener(WebHost.WebStateListener listener) {
        this.listener = listener;
    }

    public void loadUrl(String url) {

        this.webView.loadUrl(url);
    }

    public void destroy() {
        chromeClient.dismissDialog();
        if (webView != null) {
            webView.destroy();
        }

    }

    public void setOnLongClickListener(View.OnLongClickListener longClickListener) {
            webView.setOnLongClickListener(longClickListener);
    }
}
