/*
 * Shows a web page in a progress web view, choosing the URL by the "source_activity" extra: 2
 * reads "advertisement_url" and 3 reads "author_weibo_url". Links load inside the same view.
 * Downloads with an http or https URL are handed to an ACTION_VIEW intent. Back steps through page
 * history before closing.
 */
package com.netease.loftercam.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.ezxr.loftercam.R;
import com.netease.loftercam.widget.ProgressWebView;

public class PopularizedWebActivity extends Activity {

    private String url;

    private ProgressWebView webView;

    private ImageView backButton;

    int sourceType;

    /**
     * Must run after onCreate binds webView and backButton. For any source value other than 2 or
     * 3, url stays null.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView() {
        sourceType = getIntent().getIntExtra("source_activity", 2);
        if (sourceType == 2) {
            url = getIntent().getStringExtra("advertisement_url");
        } else if (sourceType == 3) {
            url = getIntent().getStringExtra("author_weibo_url");
        }
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }

            }
        });
        webView.loadUrl(url);
        // Loading the link in the same view and returning true keeps navigation inside this
        // activity instead of handing it to another app.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        // Uses cached content whenever it is available, even if it has expired, and goes to the
        // network only when there is none.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PopularizedWebActivity.this.finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popularized_web);
        webView = (ProgressWebView) findViewById(R.id.wvAdvertisement);
        backButton = (ImageView) findViewById(R.id.ivWebBack);
        configureWebView();
    }

    /**
     * Back goes one page back when history allows and consumes the event. Otherwise the activity
     * finishes and the key still reaches the default handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
