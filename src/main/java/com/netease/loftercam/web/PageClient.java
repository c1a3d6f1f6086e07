/*
 * Relays page start and finish events to the host's listener and tracks whether a load is in
 * progress, so that errors are reported only during a load. When a load hits an unsupported-scheme
 * error and the view has history, the view steps back one page instead of reporting the error.
 */
package com.netease.loftercam.web;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class PageClient extends WebViewClient {

    private WebHost host;
    /**
     * Set by onPageStarted and cleared by onPageFinished; errors outside that window are ignored.
     */
    private boolean pageLoading = false;

    public PageClient(WebHost host) {
        this.host = host;
    }

    @Override
    public void onPageFinished(final WebView view, final String url) {
        pageLoading = false;
        if (host.getListener() != null) {
            host.getListener().onPageFinished(url);
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        pageLoading = true;
        if (host.getListener() != null) {
            host.getListener().onPageStarted(url);
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
        if (!pageLoading) {
            return;
        }
        // For example, a link to a scheme WebView cannot load returns to the previous page and
        // reports nothing if there is history; if there is no history, it falls through to
        // onError.
        if (errorCode == ERROR_UNSUPPORTED_SCHEME) {
            if (view.canGoBack()) {
                view.goBack();
                return;
            }
        }
        if (host.getListener() != null) {
            host.getListener().onError(errorCode, description, failingUrl);
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
        super.onReceivedSslError(view, handler, error);
    }
}
