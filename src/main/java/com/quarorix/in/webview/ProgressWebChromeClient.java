package com.quarorix.in.webview;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Moves the progress bar of its ProgressWebView as the page loads.
 */
public class ProgressWebChromeClient extends WebChromeClient {
    protected ProgressWebView webView;

    public ProgressWebChromeClient(ProgressWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        webView.setPageProgress(newProgress);
    }
}
