/*
 * Shows one home product's detail screen: a looping, auto-scrolling image pager with page dots, a
 * title, and a start button that leads to photo picking for that product. The product comes in
 * through the launching intent, and a background loader can refresh it from the server. The loader
 * always uses id 0, and its "mode" argument records why it ran: 2 fetches the full product when no
 * home image URL was passed, 0 refreshes a flash-sale ("spike") product on open, and 1 rechecks
 * the sale state after the user taps start. The loader writes the new product and restriction
 * fields straight onto the activity before handleLoadResult runs, so that method reads them from
 * the activity's own fields.
 */
package com.quarorix.in.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources.ColorRes;
import app.resources.DrawableRes;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.album.ui.AlbumPresenter;
import app.dialog.ConfirmPopup;
import app.res.pick.PickConfig;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarorix.in.entity.ProductInfo;
import com.quarorix.in.entity.YinHomeProduct;
import com.quarorix.in.service.DownloadService;
import com.quarorix.in.util.ActivityUtils;
import com.quarorix.in.util.AppUtils;
import com.quarorix.in.util.DeviceUtils;
import com.quarorix.in.util.ProductTypeUtils;
import com.quarorix.in.view.ImagePagerAdapter;
import com.quarorix.in.viewpager.AutoScrollLoopViewPager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeProductActivity extends BaseTrackedActivity implements LoaderManager.LoaderCallbacks {

    private LinearLayout dotLayout;
    /**
     * Restriction code from the last successful load. It keeps its previous value, initially 0,
     * when a response has no restrictedProductCode.
     */
    private int restrictCode;
    /**
     * Server message shown in restrictText by updateRestrictText. It stays null until a response
     * carries restrictedProductMsg.
     */
    private String restrictMsg;
    private TextView restrictText, titleText;
    private TextView startButton;
    private View backIcon, loadingView;
    private ProgressBar progressBar;
    
    private AutoScrollLoopViewPager viewPager;
    private int screenWidth = DeviceUtils.getScreenWidth();
    /**
     * Pager height scales with screen width at a fixed ratio, for example a 750 px width gives
     * (int)(750 * 454.5 / 375.0) = 909 px.
     */
    private int imageHeight = (int)(screenWidth * 454.5 / 375.0);
    private ImagePagerAdapter adapter;
    /**
     * Set once in onCreate. When true, the passed product lacks its images, so the screen waits
     * for a mode 2 load before building the pager.
     */
    private boolean isHomeUrlEmpty;
    
    /**
     * Replaced by the loader with the server's copy, so reads after a load see the refreshed
     * product.
     */
    private YinHomeProduct product;
    /**
     * Closes this screen without a transition when the "com.quarorix.in.pay" broadcast arrives. It
     * is registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver payReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            HomeProductActivity.this.finish();
            overridePendingTransition(0, 0);
        }
        
    };

    /**
     * Start handler for non-spike products: it goes straight to photo picking unless the installed
     * version is older than the product's restrictVersion, in which case it shows the upgrade
     * dialog.
     */
    private View.OnClickListener selectPhotoListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            
            ActivityUtils.trackEvent("inpin_productdetail_startclick", null, ProductTypeUtils.getCurrentLabel(product.getProductInfo().getProductType()));
            if (AppUtils.compareVersions(QuarorixInApplication.getQuarorixInVersionName(),
                    product.getRestrictVersion()) < 0) {
                showUpgradeDialog();
                return;
            }
            gotoSelectPhoto();
        }
    };

    /**
     * Start handler for spike products. A tap while the mode 0 refresh is still showing the
     * progress bar only shows a wait toast. Otherwise it checks the version and starts a mode 1
     * load, and handleLoadResult decides from the fresh restriction code whether to continue to
     * photo picking.
     */
    private View.OnClickListener loaderClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ActivityUtils.trackEvent("inpin_productdetail_startclick", null, ProductTypeUtils.getCurrentLabel(product.getProductInfo().getProductType()));
            if (progressBar.getVisibility() == View.VISIBLE) {
                ActivityUtils.showToastWithIcon(HomeProductActivity.this,
                        "正在获取数据，请稍候", false);
                return;
            }
            if (AppUtils.compareVersions(QuarorixInApplication.getQuarorixInVersionName(),
                    product.getRestrictVersion()) < 0) {
                showUpgradeDialog();
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putInt("mode", 1);
            getSupportLoaderManager().initLoader(0, bundle, HomeProductActivity.this);
        }
    };
    
    @Override
    public Loader<YinHomeProduct> onCreateLoader(int i, Bundle bundle) {
        ProductLoader loader = new ProductLoader(this, bundle);
        return loader;
    }
    
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        handleLoadResult(loader, (YinHomeProduct) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        ProductLoader productLoader = (ProductLoader) loader;
        if (productLoader.getMode() != 1) {
            progressBar.setVisibility(View.GONE);
        }
    }
    
    /**
     * Runs on the main thread for every finished load. It destroys loader 0 first so that a later
     * initLoader(0, ...) builds a new loader with the new mode instead of handing back this
     * finished one. A null result only hides the progress bar, and the screen keeps its current
     * state.
     */
    public void handleLoadResult(Loader<YinHomeProduct> loader, YinHomeProduct data) {
        getSupportLoaderManager().destroyLoader(0);
        ProductLoader productLoader = (ProductLoader) loader;
        progressBar.setVisibility(View.GONE);
        
        if (data == null) {
            return;
        }

        // product here is already the refreshed copy the loader stored, so the spike flag and
        // restriction code both come from the same response.
        if (product.getProductInfo().getIsSpike()) {
            updateRestrictText(data);

            // Code -2 restyles the button as sold out in every mode. Codes -1, 0 and 1 act only
            // when the user tapped start (mode 1), so the automatic mode 0 refresh on open updates
            // just the restriction text.
            switch (restrictCode) {
            case -2:
                startButton.setText("已 售 罄");
                startButton.setTextColor(getResources().getColor(
                        ColorRes.lofterin_restrict_product_txt));
                startButton.setBackgroundResource(DrawableRes.lofterin_product_detail_txt_bg2);
                break;

            case -1:
                long millis = data.getProductInfo().getSpikeTime();
                // The spike time in epoch milliseconds is formatted as year, month, day, hour and
                // minute for the "starts at" message.
                String spikeTimeStr = new SimpleDateFormat("yyyy年MM月dd日HH时mm分")
                        .format(millis);
                if (productLoader.getMode() == 1) {
                    showDialog("活动将于" + spikeTimeStr + "开始,\n敬请期待", "确认");
                }
                break;

            case 0:
                if (productLoader.getMode() == 1) {
                    showDialog("商品抢购人数过多，还有人未完成支付，可能还有机会!", "稍候再试");
                }
                break;

            case 1:
                if (productLoader.getMode() == 1) {
                    gotoSelectPhoto();
                }
                break;
            }
        }

        // Mode 2 means the layout waited for this load, so the title, pager, dots and start
        // handler are set up here from the fetched product, the same way onCreate does it when the
        // images were passed in.
        if (productLoader.getMode() == 2) {
            loadingView.setVisibility(View.GONE);
            titleText.setText(product.getProductName());
            setupViewPager();
            addDots();
            if (data.getProductInfo().getIsSpike()) {
                startButton.setOnClickListener(loaderClickListener);
            } else {
                startButton.setOnClickListener(selectPhotoListener);
            }
            ActivityUtils.trackEvent("inpin_productdetail_uv", null, ProductTypeUtils.getCurrentLabel(data.getProductInfo().getProductType()), false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.lofterin_product_detail);
        product = (YinHomeProduct) getIntent().getSerializableExtra("YinHomeProduct");
        // Decides the startup path. An empty home URL means the images must be fetched before
        // anything is shown.
        isHomeUrlEmpty = TextUtils.isEmpty(product.getHomeUrl());
        loadingView = findViewById(ViewIds.loading_view);
        startButton = (TextView) findViewById(ViewIds.start_diy_btn);
        viewPager = (AutoScrollLoopViewPager) findViewById(ViewIds.view_pager);
        backIcon = findViewById(ViewIds.back_icon);
        progressBar = (ProgressBar) findViewById(ViewIds.bar_progressbar);
        titleText = (TextView) findViewById(ViewIds.nav_bar_title);
        restrictText = (TextView) findViewById(ViewIds.restrict_product_txt);
        titleText.setText(product.getProductName());
        dotLayout = (LinearLayout) findViewById(ViewIds.nav_layout);
        backIcon.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Shared argument bundle. Only the branch that starts a loader puts a mode into it.
        Bundle bundle = new Bundle();
        if (isHomeUrlEmpty) {
            loadingView.setVisibility(View.VISIBLE);
            bundle.putInt("mode", 2);
            getSupportLoaderManager().initLoader(0, bundle, this);
        } else {
            setupViewPager();
            addDots();
            // A spike product with images already passed in still needs a mode 0 refresh for its
            // sale state. The progress bar stays visible until that load finishes, and
            // loaderClickListener blocks taps during that time.
            if (product.getProductInfo().getIsSpike()) {
                progressBar.setVisibility(View.VISIBLE);
                startButton.setOnClickListener(loaderClickListener);
                bundle.putInt("mode", 0);
                getSupportLoaderManager().initLoader(0, bundle, this);
            } else {
                startButton.setOnClickListener(selectPhotoListener);
            }
            ActivityUtils.trackEvent("inpin_productdetail_uv", null, ProductTypeUtils.getCurrentLabel(product.getProductInfo().getProductType()), false);
        }
        // After a configuration change the loader manager can keep loader 0 alive, and that loader
        // still holds the old activity. Pointing it at this instance makes its results land on the
        // current screen's fields.
        Loader running = getSupportLoaderManager().getLoader(0);
        if (running != null) {
            ((ProductLoader) running).activity = this;
        }
        IntentFilter filter = new IntentFilter("com.quarorix.in.pay");
        registerReceiver(payReceiver, filter);
    }
    
    /**
     * Adds one 5 dp dot per detail URL with a 10 dp right margin and marks the first one selected.
     * Three detail URLs give three dots, and only index 0 is highlighted.
     */
    private void addDots() {
        for (int i = 0; i < product.getDetailUrls().size(); i++) {
            View dot = new View(HomeProductActivity.this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DeviceUtils.dpToPx(5), DeviceUtils.dpToPx(5));
            lp.rightMargin = DeviceUtils.dpToPx(10);
            if (i == 0) {
                dot.setBackgroundDrawable(getResources().getDrawable(DrawableRes.lofterin_dot_selected));
            } else {
                dot.setBackgroundDrawable(getResources().getDrawable(DrawableRes.lofterin_dot_unselected));
            }
            dotLayout.addView(dot, lp);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is registered unconditionally in onCreate, so it is unregistered here to
        // match.
        if (payReceiver != null) {
            unregisterReceiver(payReceiver);
        }
    }
    
    /**
     * Auto-scroll stops while the screen is not in the foreground and restarts in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        viewPager.stopAutoScroll();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        viewPager.startAutoScroll();
    }

    /**
     * Prepares the shared pick configuration for this product and opens its picker activity. A
     * product type with no configuration stops at an "unsupported product" toast.
     */
    private void gotoSelectPhoto() {
        int productType = product.getProductInfo().getProductType();
        Log.d("HomeProductActivity", "gotoSelectPhoto productType: "+productType);
        PickConfig cfg = QuarorixInApplication.getInstance().switchProductType(productType);
        if (cfg == null) {
            ActivityUtils.showToastWithIcon(this, "暂不支持该产品", false);
            return;
        }

        // Store the product on the pick config.
        cfg.setTag(String.valueOf(product.getProductId()));
        cfg.setProductInfo(product.getProductInfo());
        // This second setTag overwrites the product-id tag, so cfg.getTag() later returns the
        // product info's name.
        cfg.setTag(product.getProductInfo().getName());

        cfg.initLibrary(this);
        final AlbumPresenter albumPresenter = QuarorixInApplication.getInstance().getHelper()
                .getPhotobookState();
        // Picking starts from the first slot with the previous album selection cleared.
        cfg.setPickIndex(0);
        albumPresenter.resetSelection();

        // Start pick activity.
        Intent intent = new Intent(this, cfg.getPickerActivity());
        int currentMode = 0;
        intent.putExtra("mode", currentMode);
        intent.putExtra("productType", productType);
        intent.putExtra("productId", product.getProductId());
        intent.putExtra("productName", cfg.getTag());
        startActivity(intent);
    }

    private boolean isCustomizationEnabled() {
        // True only when the application's theme type is 0. showUpgradeDialog uses it to choose
        // between the download offer and a plain notice.
        return (QuarorixInApplication.getInstance().getThemeType() == 0);
    }

    /**
     * Binds the detail image URLs to the pager at full screen width and imageHeight, with a 7000
     * ms auto-scroll interval, a 3.0 scroll duration factor and boundary caching. The page
     * listener highlights the dot whose index equals the selected position.
     */
    private void setupViewPager() {
        adapter = new ImagePagerAdapter(this, product.getDetailUrls(), screenWidth, imageHeight);
        viewPager.setAdapter(adapter);
        viewPager.startAutoScroll();
        viewPager.setInterval(7000);
        viewPager.setScrollDurationFactor(3.0);
        viewPager.setBoundaryCaching(true);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        params.width = screenWidth;
        params.height = imageHeight;
        viewPager.setLayoutParams(params);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < dotLayout.getChildCount(); i++) {
                    View dot = dotLayout.getChildAt(i);
                    if (i == position) {
                        dot.setBackgroundDrawable(getResources().getDrawable(DrawableRes.lofterin_dot_selected));
                    } else {
                        dot.setBackgroundDrawable(getResources().getDrawable(DrawableRes.lofterin_dot_unselected));
                    }
                }
            }
            
            @Override
            public void onPageScrolled(int position, float arg1, int arg2) {
                
            }
            
            @Override
            public void onPageScrollStateChanged(int position) {
            }
        });
    }
    
    /**
     * Shown when the installed version is older than the product requires. With customization
     * disabled it only tells the user the product is not supported. Otherwise it offers a download
     * through DownloadService.
     */
    public void showUpgradeDialog() {
        if (!isCustomizationEnabled()) {
            final ConfirmPopup popup = new ConfirmPopup(this, null,
                    "暂不支持该商品定制", "确认", null);
            popup.showWithOkAndCancel(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                }
            }, null);
        } else {
            final ConfirmPopup popup = new ConfirmPopup(this, null,
                    "定制该商品需要升级LOFTER客户端至最新版本", "去下载", "返回");
            popup.showWithOkAndCancel(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String channelId = QuarorixInApplication.getInstance().getChannelId();
                    Pattern p = Pattern.compile("https\\://.+(?:/(.+)\\.apk).*");
                    Matcher m = p.matcher(channelId);
                    if (m.find()) {
                        String appName = m.group(1);
                        Intent intent = new Intent(HomeProductActivity.this, DownloadService.class);
                        intent.putExtra("url", channelId);// 下载的网址
                        String apkname = appName + ".apk";
                        intent.putExtra("apkName", apkname);
                        intent.putExtra("appName", appName);
                        intent.putExtra("icon", android.R.drawable.stat_sys_download_done);
                        startService(intent);
                        ActivityUtils.showToastWithIcon(HomeProductActivity.this, "正在下载，请查看通知栏", false);
                    } else {
                        ActivityUtils.showToastWithIcon(HomeProductActivity.this, "服务器错误出错了，请前往应用商店下载", false);
                    }
                    popup.dismiss();
                }
            },new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                }
            });
        }
    }
    
    public void showDialog(String message, String btnTxt) {
        final ConfirmPopup popup = new ConfirmPopup(this, null,
                message, btnTxt, null);
        popup.showWithOkAndCancel(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        }, null);
    }
    
    /**
     * Makes restrictText visible with restrictMsg for codes -2 to 1 and hides it for code 2. Any
     * other code leaves the visibility as it was but still sets the text.
     */
    private void updateRestrictText(YinHomeProduct data) {

        ProductInfo productInfo = product.getProductInfo();

        switch (restrictCode) {
        case -2: // 已售罄
            restrictText.setVisibility(View.VISIBLE);
            break;
        case -1: // 还未开始
            restrictText.setVisibility(View.VISIBLE);
            Calendar time = Calendar.getInstance();
            time.setTimeInMillis(productInfo.getSpikeTime());
            break;
        case 0:
            restrictText.setVisibility(View.VISIBLE);
            break;
        case 1: // OK
            restrictText.setVisibility(View.VISIBLE);
            break;
        case 2:
            restrictText.setVisibility(View.GONE);
            return;
        }

        restrictText.setText(restrictMsg);
    }
    
    /**
     * Static, so it holds no implicit outer reference. Instead it writes the product and
     * restriction fields directly onto the activity currently bound to it.
     */
    private static class ProductLoader extends AsyncTaskLoader {
        /**
         * Written on the main thread when the activity is rebound and read on the loader's
         * background thread, so it is volatile.
         */
        private volatile HomeProductActivity activity;
        /**
         * Copied from the "mode" argument and read by the activity's callbacks to decide how to
         * use the result.
         */
        private int mode;
        
        public ProductLoader(HomeProductActivity a, Bundle args) {
            super(a);
            activity = a;
            mode = args.getInt("mode");
        }
        
        @Override
        public Object loadInBackground() {
            return loadProduct();
        }
        
        @Override
        protected void onStartLoading() {
            // Always forces a new fetch when loading starts, because no earlier result is kept to
            // deliver.
            forceLoad();
        }
        
        @Override
        protected void onStopLoading() {
            cancelLoad();
        }
        
        @Override
        protected boolean onCancelLoad() {
            return super.onCancelLoad();
        }
        
        /**
         * Runs on a background thread. It posts a "product" request for this home product id and
         * parses the reply. Only a meta status of 200 gives a product: it is stored on the
         * activity together with any restriction code and message, and the result is returned. Any
         * other status, or an exception during parsing, leads to the network error toast. data
         * stays null unless the homeProduct object was parsed.
         */
        public YinHomeProduct loadProduct() {
            Map params = new HashMap();
            params.put("method", "product");
            params.put("homeProductId", "" + activity.product.getId());
            String jsonStr = ActivityUtils.postDataToServerRefreshToken(activity,"show.api?", params);
            boolean succeed = false;
            YinHomeProduct data = null;
            try {
                JSONObject json = new JSONObject(jsonStr);
                JSONObject meta = json.getJSONObject("meta");
                int status = meta.getInt("status");
                if (status == 200) {
                    JSONObject response = json.getJSONObject("response");
                    
                    Gson gson = new Gson();
                    JSONObject hpJson = response.getJSONObject("homeProduct");
                    java.lang.reflect.Type type = new TypeToken<YinHomeProduct>(){}.getType();
                    data = gson.fromJson(hpJson.toString(),type);
                    activity.product = data;
                    
                    
                    if (response.has("restrictedProductCode")) {
                        activity.restrictCode = response.getInt("restrictedProductCode");
                    }
                    if (response.has("restrictedProductMsg")) {
                        activity.restrictMsg = response.getString("restrictedProductMsg");
                    }
                    // In mode 2 the image list supplies the missing URLs: the first entry becomes
                    // the home URL and each later entry is appended to the detail URLs. Three
                    // images give one home URL and two added detail URLs.
                    if (mode == 2) {
                        JSONArray imageArray = new JSONArray(data.getImageUrls());
                        for (int i = 0; i < imageArray.length(); i++) {
                            JSONObject item = imageArray.getJSONObject(i);
                            if (i == 0) {
                                data.setHomeUrl(item.getString("url"));
                            } else {
                                data.getDetailUrls().add(
                                        item.getString("url"));
                            }
                        }
                    }

                    succeed = true;
                }
            } catch (Exception e) {
                Log.e("HomeProductActivity", "error: "+e);
            }

            if (!succeed) {
                ActivityUtils.showToastWithIcon(getContext(), "网络出错", false);
            }
            
            return data;
        }
        
        public int getMode() {
            return mode;
        }
    }

}
