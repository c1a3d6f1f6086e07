package com.netease.loftercam.web;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.ezxr.loftercam.R;

public class NEAIWebActivity extends Activity implements WebHost.WebStateListener {

    private WebViewController webController;
    private ProgressBar progressBar;
    private final String TAG = NEAIWebActivity.class.getSimpleName();
    private String currentUrl;

    /**
     * Callable from any thread. JavascriptInterface methods run on a WebView background thread,
     * while WebView calls must happen on the UI thread, so the work is posted to the UI thread.
     */
    public void openUrl(final String url) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currentUrl = url;
                // Cookie acceptance is switched on before every load, including loads requested
                // from JavaScript.
                enableCookies();
                webController.loadUrl(url);
            }
        });

    }

    @Override
    public void onBackPressed() {
        if (webController.goBackIfPossible()) {
            // the web view consumed the back navigation
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insight_ar_activity_web);

        setupNavigation();

        WebView webView = (WebView) findViewById(R.id.wv_web);
        // The bridge is registered before the first load, so the first page can already see
        // AndroidFun.
        webView.addJavascriptInterface(new JsBridge(), "AndroidFun");
        // Creating the controller installs its chrome and page clients. setListener must follow,
        // since callbacks that find no listener are dropped.
        webController = new WebViewController(webView);
        webController.setListener(this);
        progressBar = (ProgressBar) findViewById(R.id.pb_progress);
        String url = getIntent().getStringExtra("ar_redirect_url");

        openUrl(url);
        setupLongPressListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webController.destroy();
    }

    private void enableCookies() {
        // CookieSyncManager.createInstance prepares cookie syncing on older platform versions, and
        // flush then writes the cookie store to persistent storage.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.flush();
    }

    private void setupLongPressListener() {
        webController.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                WebView.HitTestResult result = webController.getHitTestResult();

                // Only plain images and images inside links are handled; in those cases getExtra
                // holds the image source URL.
                if (result.getType() == WebView.HitTestResult.IMAGE_TYPE
                        || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    handleImageLongPress(result.getExtra());
                }
                // Returning false leaves the long press unconsumed, so WebView's default
                // long-press handling still runs.
                return false;
            }
        });
    }

    private void handleImageLongPress(String src) {
    }

    private void setupNavigation() {
        View backButton = findViewById(R.id.nav_webview_iv);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.nav_title_tv);
    }

    @Override
    public void onError(final int errorCode, final String description, final String failingUrl) {

    }

    @Override
    public void onProgress(int progress) {
        progressBar.setProgress(progress);
    }

    @Override
    public void onTitle(final String title) {
        setTitle(title);
    }

    @Override
    public void onPageStarted(final String url) {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(final String url) {
        progressBar.setVisibility(View.GONE);
    }

    private class JsBridge {
        private String getQueryParam(String url, String key) {
            Uri uri1 = Uri.parse(url);
            return uri1.getQueryParameter(key);
        }

        @JavascriptInterface
        public void actFromJs(String h5Param) {
            Log.d(TAG, "JsInterface actFromJs: " + h5Param);
            if (h5Param.contains("insightsdk://back-to-sdk")) {
                String pid = getQueryParam(h5Param, "pid");
                Log.d(TAG, "back-to-sdk: " + pid);
                // finish() only schedules the close, so the later checks in this call still run.
                finish();
            }
            if (h5Param.contains("insightsdk://open-insight-app")) {
                openInsightApp();
            }

            if (h5Param.contains("insightsdk://open-url")) {
                String url = getQueryParam(h5Param, "url");
                openUrl(url);
            }

            if (h5Param.contains("insightsdk://open-ar-view")) {
                String pid = getQueryParam(h5Param, "pid");
                openArView(pid);
            }

        }

        private void openInsightApp() {
        }

        private void openArView(String pid) {
        }
    }

}
