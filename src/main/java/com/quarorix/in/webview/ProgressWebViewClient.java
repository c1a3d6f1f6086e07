/*
 * Links the page-load callbacks to the ProgressWebView's bar. A page start shows the bar reset to
 * 0, and a finish or a load error hides it. ProgressWebChromeClient moves the bar in between.
 */
package com.quarorix.in.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the progress bar of its ProgressWebView while a page loads.
 */
public class ProgressWebViewClient extends WebViewClient {
    protected ProgressWebView webView;

    public ProgressWebViewClient(ProgressWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        webView.showProgress(true);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webView.showProgress(false);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // A failed load also hides the bar, so it does not stay on screen over the error.
        webView.showProgress(false);
    }
}
