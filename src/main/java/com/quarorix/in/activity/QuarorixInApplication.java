/*
 * Process-wide singleton, created lazily, that holds the host Application and the values the host
 * supplies: app id, token and album providers, device and channel ids, source tag and theme. It
 * also holds state that initialize() builds: screen metrics, the photobook controller, visitor
 * info and a table of pick configurations for product types 0 to 5. setApplication must run before
 * anything reaches getApplication, which otherwise ends the process. Static helpers read version
 * strings from the host's manifest meta-data or package info, and log and return null on failure.
 * Product-type changes are checked against the table, and switchProductType also saves the type in
 * the SDK config.
 */
package com.quarorix.in.activity;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import app.resources.LayoutRes;
import app.album.ui.PhotobookController;
import app.http.HttpUtils;
import app.http.ImageDownloader;
import app.res.pick.CalendarPickConfig;
import app.res.pick.LomoPickConfig;
import app.res.pick.PShellPickConfig;
import app.res.pick.PhBookPickConfig;
import app.res.pick.PickConfig;
import app.res.pick.SixInchPickConfig;
import app.res.pick.TshirtPickConfig;

import com.quarorix.in.entity.VisitorInfo;
import com.quarorix.in.sdk.Config;
import com.quarorix.in.sdk.CustomAlbumProvider;
import com.quarorix.in.sdk.QuarorixInSDK;
import com.quarorix.in.sdk.TokenProvider;
import com.quarorix.in.util.PayManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QuarorixInApplication {

    /**
     * Created by the first getInstance call. The static helpers dereference it directly, so
     * calling them before that throws NullPointerException.
     */
    private static QuarorixInApplication instance;
    public Application application;
    private String appId;
    private TokenProvider tokenProvider;
    private CustomAlbumProvider albumProvider;

    private String deviceId;
    private String channelId;
    private String sourceTag;

    private int themeType;

    //从宿主App的meta-data中读取版本名
    public static String getQuarorixInVersionName() {
        // Returns null when the manifest lacks the key. The broad catch also turns a missing
        // meta-data bundle, which surfaces as a NullPointerException, into a logged null. The two
        // helpers below follow the same pattern.
        Context context = instance.getApplication();
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaBundle = applicationInfo.metaData;
            return metaBundle.getString("YIN_VERSION_NAME");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("QuarorixInApplication", "getQuarorixInVersionName: " + e);
        } catch (Exception e) {
            Log.e("QuarorixInApplication", "getQuarorixInVersionName: " + e);
        }
        return null;
    }

    public static String getSdkVersionName() {
        Context context = instance.getApplication();
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaBundle = applicationInfo.metaData;
            return metaBundle.getString("YIN_SDK_VERSION_NAME");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("QuarorixInApplication", "getSdkVersionName: " + e);
        } catch (Exception e) {
            Log.e("QuarorixInApplication", "getSdkVersionName: " + e);
        }
        return null;
    }

    /**
     * Reads the code as a String, so a value that the manifest stores as a number is not a String
     * and getString returns null for it.
     */
    public static String getQuarorixInVersionCode() {
        Context context = instance.getApplication();
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaBundle = applicationInfo.metaData;
            return metaBundle.getString("YIN_VERSION_CODE");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("QuarorixInApplication", "getQuarorixInVersionCode: " + e);
        } catch (Exception e) {
            Log.e("QuarorixInApplication", "getQuarorixInVersionCode: " + e);
        }
        return null;
    }

    //从宿主App版本信息中获取版本号
    public static String getHostVersionName() {
        Context context = instance.getApplication();
        try {
            PackageManager manager = context.getPackageManager();
            // The package name comes from the string resource app_package, looked up by name. If
            // that resource is absent, getIdentifier gives 0 and getString throws, which the catch
            // logs and turns into null.
            PackageInfo info = manager.getPackageInfo(context.getString(resolveStringId("app_package")), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("QuarorixInApplication", "getHostVersionName: " + e);
        } catch (Exception e) {
            Log.e("QuarorixInApplication", "getHostVersionName: " + e);
        }
        return null;
    }

    /**
     * Looks up a string resource by name at runtime in the host's package. The result is 0 when no
     * such resource exists.
     */
    private static int resolveStringId(String key) {
        Context context = instance.getApplication();
        return context.getResources().getIdentifier(key, "string", context.getPackageName());
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    /**
     * When setApplication has not run, this ends the whole process with System.exit(0) instead of
     * returning null.
     */
    public Application getApplication() {
        if (application == null) {
            Log.e("QuarorixInApplication", "host app not initialized");
            System.exit(0);
        }
        return application;
    }

    /**
     * synchronized ensures that concurrent first calls still create a single instance.
     */
    public static synchronized QuarorixInApplication getInstance() {
        if (null == instance) {
            Log.e("QuarorixInApplication", "create QuarorixInApplication");
            instance = new QuarorixInApplication();
        }
        return instance;
    }

    public boolean isDebuggable() {
        return (0 != (instance.getApplication().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }
    private PhotobookController helper;
    private Config config;
    private VisitorInfo visitorInfo;
    /**
     * Empty until registerProducts runs, so both product-type setters throw for every type before
     * initialize.
     */
    private Map<Integer, PickConfig> productHandlers = new HashMap<Integer, PickConfig>();

    private int productType;

    /**
     * volatile so that values written in initialize are visible to other threads that read them.
     */
    private volatile int screenWidth;
    private volatile int screenWidthDp;

    /**
     * Unlike setProductType, this also writes the type into the SDK config and saves it, then
     * returns the matching configuration.
     */
    public PickConfig switchProductType(int newType) {
        if (!productHandlers.containsKey(newType)) {
            throw new IllegalArgumentException("wrong productType!");
        }
        this.productType = newType;
        QuarorixInSDK.getInstance().getConfig().setCurProductType(productType);
        QuarorixInSDK.getInstance().saveConfig();
        return productHandlers.get(this.productType);
    }

    public void setProductType(int newType) {
        if (!productHandlers.containsKey(newType)) {
            throw new IllegalArgumentException("wrong productType!");
        }
        this.productType = newType;
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    public void initialize() {
        // The default download size limit is 1.2 times the screen height in pixels; for example,
        // 1920 gives 2304.
        ImageDownloader.defaultMaxSize = (int) (getApplication().getResources().getDisplayMetrics().heightPixels * 1.2);
        this.screenWidth = getApplication().getResources().getDisplayMetrics().widthPixels;
        float density = getApplication().getResources().getDisplayMetrics().density;
        // Converts the width to dp with rounding to the nearest value. For example, 1080 px at
        // density 2.75 is 392.7, plus 0.5 is 393.2, which the int cast makes 393; without the 0.5
        // it would truncate to 392.
        this.screenWidthDp = (int) (this.screenWidth / density + 0.5f);
        helper = new PhotobookController();
        helper.markReady();
        loadVisitorInfo();

        HttpUtils.checkBuildType(getApplication());
        // Products are registered last, so any code that runs earlier in initialize and calls
        // getCurrentProduct gets null.
        registerProducts();
    }

    /**
     * Keys 0 to 5 are the only product types the setters accept. Calling this again replaces every
     * entry with a fresh configuration.
     */
    public void registerProducts() {
        productHandlers.put(0,  new LomoPickConfig());
        productHandlers.put(1,  new SixInchPickConfig());
        productHandlers.put(2,  new TshirtPickConfig());
        productHandlers.put(3,  new PShellPickConfig());
        productHandlers.put(4,  new PhBookPickConfig());
        productHandlers.put(5,  new CalendarPickConfig());
    }

    /**
     * Returns the configuration for the last type that was set, 0 if none was. The result is null
     * while the table is empty.
     */
    public PickConfig getCurrentProduct() {
        return productHandlers.get(productType);
    }

    public PhotobookController getHelper() {
        return helper;
    }

    public int getScreenWidthDp() {
        return screenWidthDp;
    }

    public void loadVisitorInfo() {
        this.visitorInfo = VisitorInfo.getInstance();
    }

    public VisitorInfo getVisitorInfo() {
        return visitorInfo;
    }

    /**
     * Caches the SDK config on the first successful read. While the SDK has no config, this
     * returns null and tries again on the next call. A value set through setConfig is returned
     * without consulting the SDK.
     */
    public Config getConfig2() {
        if (this.config == null) {
            if (QuarorixInSDK.isInitConfig()) {
                this.config = QuarorixInSDK.getInstance().getConfig();
            } else {
                return null;
            }
        }
        return this.config;
    }
    public CustomAlbumProvider getAlbumProvider(){
        return this.albumProvider;
    }

    public TokenProvider getTokenProvider(){
        Log.e("QuarorixInApplication","getTokenProvider");
        return this.tokenProvider;
    }

    public boolean hasAlbumProvider() {
        return this.albumProvider != null;
    }

    public String getDeviceId(){
        return this.deviceId;
    }

    public String getAppId() {
        return appId;
    }

    public String getSourceTag() {
        return sourceTag;
    }

    /**
     * The shop's name as the host tagged it, used as the title of a page that brings none.
     */
    public String getDefaultTitle() {
        return sourceTag;
    }

    /**
     * The SDK version the host declares (YIN_VERSION_NAME).
     */
    public String getVersionName() {
        return getQuarorixInVersionName();
    }

    public String getChannelId(){
        return this.channelId;
    }

    public int getThemeType(){
        return this.themeType;
    }

    public View inflateContentFrame() {
        // The layout is inflated with no parent, so its root's XML layout parameters are not
        // applied until a caller adds it to a container.
        return LayoutInflater.from(QuarorixInApplication.getInstance().getApplication()).inflate(LayoutRes.lofterin_content_frame, null, false);
    }

    public String getBrandName() {
        // Only theme 0 has a brand name; every other theme gets an empty string.
        String brandName = "";
        if (this.themeType == 0) {
            brandName = "PICTALE";
        }
        return brandName;
    }

    public void setThemeType(int themeType) {
        this.themeType = themeType;
    }

    public boolean isLoggedIn() {
        // The user counts as logged in only when the user token is non-empty; null and empty both
        // count as logged out.
        if (TextUtils.isEmpty(VisitorInfo.getUserToken())) {
            return false;
        }
        return true;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public boolean isPaySupported() {
        return QuarorixInSDK.getInstance().isSupportPay(2);
    }

    public void setConfig(Config value) {
        config = value;
    }

    public void setAlbumProvider(CustomAlbumProvider albumProvider) {
        this.albumProvider = albumProvider;
    }

    public void setTokenProvider(TokenProvider tokenProvider) {
        this.tokenProvider = tokenProvider;
    }

    public void setDeviceId(String deviceId){
        this.deviceId = deviceId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public int getColor2(int id) {
        return getApplication().getResources().getColor(id);
    }

    public boolean startPay2(JSONObject infos, PayManager.PayCallback callback) {
        return QuarorixInSDK.getInstance().startPay(2, infos, callback);
    }
}
