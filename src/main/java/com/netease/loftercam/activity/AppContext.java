/*
 * Application subclass that runs one-time startup work and holds process-wide state. onCreate
 * stores the singleton first so getInstance works for later callers. It then sets up the shared
 * OkHttp client, LeakCanary, ActiveAndroid, the filter ordering and the storage directory, and
 * calls initCrashReporting last. When the showPermission preference is true and the device is
 * online, two asynchronous requests fill config and filterVersion through callbacks. Until those
 * return, getConfig yields null and getFilterVersion yields 0.
 */
package com.netease.loftercam.activity;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.camera.AppUtils;
import app.camera.FilterQuery;
import app.camera.NetworkUtils;
import app.model.SelectionState;

import com.activeandroid.ActiveAndroid;
import com.ezxr.loftercam.R;
import com.netease.loftercam.activity.session.StoragePaths;
import com.netease.loftercam.update.UpdateChecker;
import com.netease.loftercam.update.UpdateManager;
import com.netease.nis.bugrpt.CrashHandler;
import com.squareup.leakcanary.LeakCanary;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.https.HttpsUtils;

import okhttp3.OkHttpClient;

public class AppContext extends Application {

    /**
     * Assigned in onCreate, so getInstance returns null before the Application has been created.
     */
    private static AppContext instance;
    /**
     * Filled only by the loadServerConfig callback; stays null if that request never runs or has
     * not finished.
     */
    private SelectionState config = null;
    /**
     * Version parsed from the server response; 0 until the checkFilterVersion callback parses a
     * number.
     */
    private int filterVersion;

    /**
     * Fetches the version as plain text and parses it after trimming, so " 12\n" becomes 12. A
     * null or non-numeric response leaves filterVersion unchanged and also skips the preference
     * write below.
     */
    private void checkFilterVersion() {
        String url = "http://api.camera.example/Server/getFilterTeamMaxVersion";

        UpdateChecker checker = new UpdateChecker();

        checker.checkVersion(url, new UpdateChecker.UpdateCallback() {
            @Override
            public void onResult(String result) {
                if (result != null) {
                    try {
                        setFilterVersion(Integer.parseInt(result.trim()));
                    } catch (NumberFormatException e) {
                        return;
                    }
                    SharedPreferences preferences = getSharedPreferences("com.netease.loftercam.activity", Context.MODE_PRIVATE);
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    // VERSION_OF_FILTER_STORE goes to the private preference file only when the
                    // default-preferences lookup came back null.
                    if (sharedPreferences == null) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt("VERSION_OF_FILTER_STORE", 2);
                        editor.apply();
                    }
                }
            }
        });
    }

    private void loadServerConfig() {
        new UpdateManager(this).checkUpdate(this.getResources().getString(R.string.serverurl), new UpdateManager.UpdateInfoCallback() {
            @Override
            public void onResult(SelectionState result) {
                config = result;
            }
        });
    }

    private void initHttpClient() {
        // shared HTTP client built with the SSL socket factory and trust manager
        HttpsUtils.SSLParams sslParams = HttpsUtils.getSslSocketFactory(null, null, null);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager);
        // Registers the built client globally, so OkHttpUtils calls made after onCreate share this
        // SSL configuration.
        OkHttpUtils.initClient(builder.build());
    }

    public static AppContext getInstance() {
        return instance;
    }

    /**
     * Resets the filter order once per install. The flag is stored only after the reset, so later
     * launches skip it; if the process dies before apply, the reset simply runs again.
     */
    private void initFilterData() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        Boolean isInit = preferences.getBoolean("filter_jigsaw_init_350", false);
        if (!isInit) {
            FilterQuery.resetOrder();

            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("filter_jigsaw_init_350", true);
            editor.apply();
        }
    }

    public int getFilterVersion() {
        return filterVersion;
    }

    /**
     * Registers the crash handler first. The server-config and filter-version requests start only
     * when showPermission was stored as true and the network is connected; otherwise config and
     * filterVersion keep their defaults for this process.
     */
    public void initCrashReporting() {
        CrashHandler.init(getApplicationContext());
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (sharedPreferences != null) {
            Boolean firstPermission = sharedPreferences.getBoolean("showPermission", false);
            if (firstPermission && NetworkUtils.isNetworkConnected(this)) {
                loadServerConfig();
                checkFilterVersion();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any other init step, so code reached from those steps can already call
        // getInstance.
        instance = this;
        initHttpClient();

        LeakCanary.install(this);

        // Active Android
        ActiveAndroid.initialize(this);

        // Filter data
        initFilterData();

        // init storage
        AppUtils.initStorage(StoragePaths.loftcamDir);

        initCrashReporting();

    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        ActiveAndroid.dispose();
    }

    public void setFilterVersion(int filterVersion) {
        this.filterVersion = filterVersion;
    }

    public SelectionState getConfig() {
        return config;
    }

}
