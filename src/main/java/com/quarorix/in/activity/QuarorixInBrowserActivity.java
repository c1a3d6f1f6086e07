/*
 * Hosts one in-app WebView page for the print shop site. onCreate takes the start URL from the
 * intent extras or from a matching deep link, sets up the title bar, and then configures the
 * WebView, its clients, its cookies and its headers before loading. Navigation is limited to the
 * contact and pay-order pages: those loads get the buyer cookies set again first, and every other
 * link is cancelled. A broadcast receiver, registered in onCreate and dropped in onDestroy, passes
 * paid orders back into the page as a JavaScript call. Back presses walk the WebView history
 * first, then ask for confirmation on the photo-list upload page before leaving.
 */
package com.quarorix.in.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import app.resources.LayoutRes;
import app.resources.StyleRes;
import app.resources.ViewIds;
import app.dialog.ActionMenuPopup;
import app.dialog.ConfirmPopup;

import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.entity.VisitorInfo;
import com.quarorix.in.service.DownloadService;
import com.quarorix.in.util.ActivityUtils;
import com.quarorix.in.util.ProductTypeUtils;
import com.quarorix.in.util.WebBridge;
import com.quarorix.in.webview.ProgressWebChromeClient;
import com.quarorix.in.webview.ProgressWebView;
import com.quarorix.in.webview.ProgressWebViewClient;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QuarorixInBrowserActivity extends Activity {

    /**
     * Page to load. It is set from the intent in onCreate and overwritten by onPageStarted, so the
     * menu's open and copy actions use the page that last started loading.
     */
    private String url;
    private ProgressWebView webView;
    private CookieManager cookieManager;
    private TextView titleView;
    private String title;
    private ImageView backIcon;
    private View backNavButton;
    /**
     * Last page that finished loading, set in onPageFinished; it stays null until a page
     * completes.
     */
    private String currentUrl;
    private WebBridge browserHelper;
    private View errorView;
    /**
     * Read by configureZoom to choose between the field-replacement path and the reflective
     * settings path.
     */
    private int sdkVersion = Build.VERSION.SDK_INT;
    private ActionMenuPopup menuPopup;
    private View loadingLayout;
    /**
     * Gallery items from the intent, handed to WebBridge in initWebView.
     */
    private ArrayList<QuarorixGalleryItem> selectedItems;
    /**
     * startTime and exiting guard the plain exit in onBackPressed: presses within 800 ms of
     * onCreate are ignored, and exiting blocks a second super.onBackPressed once leaving has
     * begun.
     */
    private long startTime;
    private boolean exiting = false;

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            // Only the product photo-list page asks first, because the dialog warns that leaving
            // clears the uploaded content.
            if (webView != null
                    && webView.getUrl() != null
                    && webView.getUrl().startsWith(
                            "http://www.printshop.example/yin/photo/list?productId=")) {
                final ConfirmPopup popup = new ConfirmPopup(this, null,
                        "返回后上传的内容将被清空，\n确认返回吗？", "取消", "确定");
                popup.setAnimationStyle(StyleRes.lofterin_search_popup_animation_style_noexit);
                ActivityUtils.trackEvent("UploadPicReturnButtonPress", false);
                popup.showWithOkAndCancel(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                    }
                }, new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Confirming leaves directly and bypasses the 800 ms and exiting guards
                        // below.
                        QuarorixInBrowserActivity.super.onBackPressed();
                    }
                });
            } else if (System.currentTimeMillis() - startTime > 800 && !exiting) {
                exiting = true;
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recorded first so that onBackPressed measures its 800 ms window from creation.
        startTime = System.currentTimeMillis();
        exiting = false;
        setContentView(LayoutRes.lofterin_brower);
        errorView = findViewById(ViewIds.error_data_desc);
        // The error view also acts as a retry button. Clearing its tag lets onPageFinished hide it
        // again once the reload completes.
        errorView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                errorView.setTag(null);
                reload();
            }
        });
        loadingLayout = findViewById(ViewIds.loading_layout);

        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            title = QuarorixInApplication.getInstance().getDefaultTitle();
        }
        // Deep-link data overrides the url extra only for the print shop host. For example, /inpin
        // maps to the photo index, any other URL under /yin loads as is, and a quarorix-scheme
        // link with path /yinpin also maps to the index. Anything else keeps the extra.
        if (getIntent().getData() != null) {
            Uri uri = getIntent().getData();
            String host = uri.getHost();
            String path = uri.getPath();
            if ("www.printshop.example".equals(host)) {
                String url2 = getIntent().getDataString();
                if ("http://www.printshop.example/inpin".equals(url2)) {
                    url = "http://www.printshop.example/yin/photo/index";
                } else if (url2.startsWith("http://www.printshop.example/yin")) {
                    url = url2;
                } else if ("quarorix".equals(uri.getScheme()) && "/yinpin".equals(path)) {
                    url = "http://www.printshop.example/yin/photo/index";
                }
            }
        }
        // Read before initWebView, which hands these items to WebBridge.
        selectedItems = (ArrayList<QuarorixGalleryItem>) getIntent().getSerializableExtra(
                "selGalleryItem");
        initViews();
        initWebView();
        IntentFilter filter = new IntentFilter("com.quarorix.in.pay");
        // only senders holding the app's signature permission, that is the app itself, reach it
        registerReceiver(orderReceiver, filter, getPackageName() + ".permission.PAY", null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the WebView cache, including disk files, so the next visit fetches pages again.
        if (webView != null) {
            webView.clearCache(true);
        }
        unregisterOrderReceiver();
        // CookieSyncManager.getInstance throws if no instance exists, so createInstance runs
        // before the final sync.
        CookieSyncManager.createInstance(this);
        cookieManager.getCookie(".printshop.example");
        // Reset the upload flag on the site's cookies
        cookieManager.setCookie(".printshop.example", "isUpload=false;");
        CookieSyncManager.getInstance().sync();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the WebView's page work while the activity is hidden; onResume restarts it the
        // same way.
        invokeWebViewMethod("onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Any exception from reload is swallowed, so retry taps and the menu's refresh item fail
     * silently.
     */
    private void reload() {

        try {
            webView.reload();
        } catch (Exception e) {
        }
    }

    /**
     * Turns on pinch zoom but hides the on-screen zoom buttons. Below Honeycomb it swaps the
     * WebView's private zoom controller for one whose controls are gone; otherwise it calls
     * setDisplayZoomControls(false) through reflection. Any reflective failure is only printed.
     */
    private void configureZoom() {
        if (webView == null) {
            return;
        }

        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);// 支持放大
        settings.setBuiltInZoomControls(true);// 显示放大缩小按钮
        try {
            if (sdkVersion < Build.VERSION_CODES.HONEYCOMB) {
                Field mZoomButtonsController = webView.getClass().getDeclaredField(
                        "mZoomButtonsController");
                mZoomButtonsController.setAccessible(true);
                ZoomButtonsController zoomControl = new ZoomButtonsController(webView);
                zoomControl.getZoomControls().setVisibility(View.GONE);// 隐藏缩放按钮
                mZoomButtonsController.set(webView, zoomControl);
            } else {
                Method setDisplayZoomControls = settings.getClass().getMethod(
                        "setDisplayZoomControls", boolean.class);
                setDisplayZoomControls.invoke(settings, false);// 隐藏缩放按钮
                // This call shares the try block, so it is skipped when setDisplayZoomControls
                // fails.
                Method setEnableSmoothTransition = settings.getClass().getMethod(
                        "setEnableSmoothTransition", boolean.class);
                setEnableSmoothTransition.invoke(settings, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void enablePlugins() {
        if (webView != null) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
    }

    /**
     * Returns early when the layout has no WebView, which leaves browserHelper, the clients and
     * cookieManager unset and loads nothing.
     */
    private void initWebView() {

        webView = (ProgressWebView) findViewById(ViewIds.quarorixBrowerWView);
        if (webView == null) {
            return;
        }
        browserHelper = new WebBridge(this, webView, loadingLayout);
        browserHelper.hideOverlay();
        browserHelper.setGalleryItems(selectedItems);
        // Downloads are handled only for the default product theme. An .apk link goes to
        // DownloadService, anything else goes to the system browser, and in both cases the
        // activity then backs out through onBackPressed.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                    String contentDisposition, String mimetype, long contentLength) {
                if (ProductTypeUtils.isDefaultType(QuarorixInApplication.getInstance().getThemeType())) {
                    String apkRule = "http\\://.+(?:/(.+)\\.apk).*";
                    if (url.contains(".apk")) {
                        Pattern p = Pattern.compile(apkRule);
                        Matcher m = p.matcher(url);
                        if (m.find()) {
                            String appName = m.group(1);
                            Intent intent = new Intent(QuarorixInBrowserActivity.this,
                                    DownloadService.class);
                            intent.putExtra("url", url);
                            intent.putExtra("apkName", appName + ".apk");
                            intent.putExtra("appName", appName);
                            intent.putExtra("icon",
                                    android.R.drawable.stat_sys_download_done);
                            startService(intent);
                        }
                    } else {
                        ActivityUtils.startAndroidSystemBrower(QuarorixInBrowserActivity.this, url);
                    }
                    onBackPressed();
                }
            }
        });
        webView.setScrollbarFadingEnabled(true);// 滚动条自动隐藏
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setAllowFileAccess(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        // Appends " yin-android " and the app version name to the default user agent.
        ws.setUserAgentString(ws.getUserAgentString() + " yin-android "
                + QuarorixInApplication.getInstance().getVersionName());
        configureZoom();
        enablePlugins();
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setAppCacheEnabled(true);

        // The app cache lives in the app-private "cache" directory and is capped at 8 * 1024 *
        // 1024 = 8388608 bytes.
        ws.setAppCachePath(getApplicationContext().getDir("cache", 0).getPath());
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        ws.setAppCacheMaxSize(8 * 1024 * 1024);
        ws.setDatabaseEnabled(true);
        ws.setDatabasePath(getApplicationContext().getDir("database", 0).getPath());
        ws.setDomStorageEnabled(true);

        ProgressWebViewClient webViewClient = new ProgressWebViewClient(webView) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.v("QuarorixInBrowserActivity", "onPageFinished:" + url);
                QuarorixInBrowserActivity.this.webView.setVisibility(View.VISIBLE);
                // A tag set by onReceivedError keeps the error view showing even though loading
                // finished.
                if (errorView.getTag() == null) {
                    errorView.setVisibility(View.GONE);
                }
                // The page's own title replaces the intent or default title only when it is
                // non-empty.
                if (!TextUtils.isEmpty(QuarorixInBrowserActivity.this.webView.getTitle())) {
                    title = QuarorixInBrowserActivity.this.webView.getTitle();
                }
                titleView.setText(title);
                currentUrl = url;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.v("QuarorixInBrowserActivity", "onPageStarted:" + url);
                // Tracks the page being loaded, so menu actions apply to it even before it
                // finishes.
                QuarorixInBrowserActivity.this.url = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.v("QuarorixInBrowserActivity", failingUrl + " errorCode:" + errorCode);
                ActivityUtils.showToastWithIcon(QuarorixInBrowserActivity.this, "加载失败", false);
                errorView.setVisibility(View.VISIBLE);
                // The tag stops onPageFinished from hiding the error view until a retry tap clears
                // it.
                errorView.setTag("error");
            };

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.v("QuarorixInBrowserActivity", "shouldOverrideUrlLoading:" + url);

                if (TextUtils.isEmpty(url)) {
                    return true;
                }

                if (url.startsWith("http://www.printshop.example/yin/photo/contact")
                        || url.startsWith("http://www.printshop.example/yin/pay/order")) {
                    try {
                        setCookies(normalizeUrl(url));
                    } catch (Exception e) {
                    }
                } else {
                    return true;
                }

                return false;
            }
        };
        webView.setWebViewClient(webViewClient);

        final ProgressWebChromeClient chromeClient = new ProgressWebChromeClient(webView) {

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                super.onConsoleMessage(consoleMessage);
                // Returning true marks console messages as handled after the base client sees
                // them.
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Alerts become toasts. result.confirm() is required, or the page's script stays
                // blocked waiting on the alert.
                ActivityUtils.showToastWithIcon(QuarorixInBrowserActivity.this, message, false);
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public void onExceededDatabaseQuota(String url, String databaseIdentifier,
                    long currentQuota, long estimatedSize, long totalUsedQuota,
                    WebStorage.QuotaUpdater quotaUpdater) {
                // Grants twice the estimated size; for example, a 5 MB estimate yields a 10 MB
                // quota.
                quotaUpdater.updateQuota(estimatedSize * 2);
            }

            @Override
            public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota,
                    WebStorage.QuotaUpdater quotaUpdater) {
                // Grants twice the space needed; for example, a 2 MB shortfall yields 4 MB.
                quotaUpdater.updateQuota(spaceNeeded * 2);
            }
        };
        webView.setWebChromeClient(chromeClient);

        // The sync manager must exist before setCookies below calls sync. Expired and session
        // cookies from earlier visits are cleared before the first load.
        CookieSyncManager.createInstance(webView.getContext());
        cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeExpiredCookie();
        cookieManager.removeSessionCookie();
        webView.requestFocusFromTouch();

        Window window = getWindow();
        // Touches outside this window pass to windows behind it, and the dimming behind the window
        // is removed.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        try {
            // Cookies for the start page are written before loadUrl, so the first request carries
            // them.
            setCookies(normalizeUrl(url));
        } catch (Exception e) {
        }
        // Called from onCreate on the UI thread, so runOnUiThread runs this at once. The two
        // headers repeat the in-app marker cookie values on the first request.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> header = new HashMap<String, String>();
                header.put("LOFTERYINAPPTYPE", "0");
                header.put("LOFTERYININNERBROWSER", "1");
                webView.loadUrl(url, header);
            }
        });
    }

    /**
     * Looks up a public no-argument WebView method by name and calls it. A missing or failing
     * method is only logged, with the method name in the log tag.
     */
    private void invokeWebViewMethod(String name) {
        if (webView != null) {
            try {
                WebView.class.getMethod(name).invoke(webView);
            } catch (NoSuchMethodException e) {
                Log.i("No such method: " + name, e.toString());
            } catch (IllegalAccessException e) {
                Log.i("Illegal Access: " + name, e.toString());
            } catch (InvocationTargetException e) {
                Log.d("Invoke Exception: " + name, e.toString());
            }

        }
    }

    private void initViews() {
        titleView = (TextView) findViewById(ViewIds.back_nav_title);
        backIcon = (ImageView) findViewById(ViewIds.back_icon);
        backNavButton = findViewById(ViewIds.back_nav_button);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        titleView.setText(title);

        // The back icon goes through onBackPressed, so it gets the same history and confirmation
        // handling as the hardware key.
        backIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        backNavButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showNavMenu();
            }
        });
    }

    /**
     * Fills menuPopup, which showNavMenu must create first. The actions use url, the page that
     * last started loading.
     */
    protected void showMenu() {

        menuPopup.addItem("浏览器打开", new OnClickListener() {

            @Override
            public void onClick(View v) {
                menuPopup.dismiss();
                ActivityUtils.trackEvent("浏览器打开点击");
                ActivityUtils.startAndroidSystemBrower(QuarorixInBrowserActivity.this, url);
            }
        });

        menuPopup.addItem("复制链接", new OnClickListener() {

            @Override
            public void onClick(View v) {
                menuPopup.dismiss();
                ActivityUtils.trackEvent("浏览器复制链接点击");
                ActivityUtils.copy2Clipboard(QuarorixInBrowserActivity.this, url);
            }
        });

        menuPopup.addItem("刷新", new OnClickListener() {

            @Override
            public void onClick(View v) {
                menuPopup.dismiss();
                reload();
            }
        });

    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    /**
     * Nulls the field after unregistering, so a second call does nothing.
     */
    public void unregisterOrderReceiver() {
        if (orderReceiver != null) {
            unregisterReceiver(orderReceiver);
            orderReceiver = null;
        }
    }

    /**
     * Takes an order string from pay broadcasts and passes it to the page's getOrderInfo function.
     * Empty orders, or a missing WebView, are ignored.
     */
    public BroadcastReceiver orderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String order = intent.getStringExtra("order");
            if (!TextUtils.isEmpty(order) && webView != null) {
                // Pass the order to the page as a safely quoted JavaScript string
                String url = "javascript:getOrderInfo(" + JSONObject.quote(order) + ")";
                webView.loadUrl(url);
            }
        }
    };

    private String normalizeUrl(String urlString) {
        String url = urlString;
        try {
            URL url2 = new URL(urlString.trim());
            url = url2.getHost() + url2.getPath().trim();
            if (!url.endsWith("/")) {
                url += "/";
            }
        } catch (MalformedURLException e) {
        }
        return url;
    }

    /**
     * Writes three cookies for the given URL, the visitor's user id and the two in-app markers,
     * then syncs. Any failure is swallowed, so callers still load the page.
     */
    private void setCookies(String urlString) {
        try {
            cookieManager.setCookie(urlString, "LOFTERYINBUYERID = "
                    + VisitorInfo.getUserId());
            cookieManager.setCookie(urlString, "LOFTERYININNERBROWSER = 1");
            cookieManager.setCookie(urlString, "LOFTERYINAPPTYPE = 0");
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing unless the nav button is visible. A new popup is built on each call, so
     * showMenu's items are never added twice.
     */
    public void showNavMenu() {
        View button = findViewById(ViewIds.back_nav_button);
        if (button == null || button.getVisibility() != View.VISIBLE) {
            return;
        }
        menuPopup = new ActionMenuPopup(this);
        showMenu();
        menuPopup.show();
    }
}
