package com.quarorix.in.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.util.PayManager;

import org.json.JSONObject;

/**
 * The SDK's side towards the host: the config (the one the host set on QuarorixInApplication, or
 * the one saved by an earlier run) and the payments the SDK cannot make itself, which it hands to
 * the host's PayProvider.
 */
public class QuarorixInSDK {
    private static final String PREFS = "quarorix_in_sdk";
    private static final String KEY_CONFIG = "config";

    private static QuarorixInSDK instance;
    private Config config;
    private PayProvider payProvider;

    /**
     * The host's payment ability: payType 2 is WeChat. It pays the order and answers through
     * callback.onResult(new PayManager.PayStatus(code, order)).
     */
    public interface PayProvider {
        boolean isSupportPay(int payType);

        boolean startPay(int payType, JSONObject order, PayManager.PayCallback callback);
    }

    public static synchronized QuarorixInSDK getInstance() {
        if (instance == null) {
            instance = new QuarorixInSDK();
        }
        return instance;
    }

    /**
     * Whether the SDK has a config of its own: one it already holds or one saved by an earlier
     * run.
     */
    public static boolean isInitConfig() {
        QuarorixInSDK sdk = getInstance();
        if (sdk.config == null) {
            sdk.config = sdk.loadConfig();
        }
        return sdk.config != null;
    }

    public Config getConfig() {
        if (config == null) {
            config = QuarorixInApplication.getInstance().getConfig2();
        }
        return config;
    }

    public void saveConfig() {
        Config current = getConfig();
        if (current == null) {
            return;
        }
        getPrefs().edit().putString(KEY_CONFIG, new Gson().toJson(current)).commit();
    }

    private Config loadConfig() {
        String json = getPrefs().getString(KEY_CONFIG, null);
        return json == null ? null : new Gson().fromJson(json, Config.class);
    }

    private SharedPreferences getPrefs() {
        return QuarorixInApplication.getInstance().getApplication()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void setPayProvider(PayProvider payProvider) {
        this.payProvider = payProvider;
    }

    public boolean isSupportPay(int payType) {
        return payProvider != null && payProvider.isSupportPay(payType);
    }

    /**
     * Hands the payment to the host; false when the host cannot make it.
     */
    public boolean startPay(int payType, JSONObject order, PayManager.PayCallback callback) {
        if (!isSupportPay(payType)) {
            return false;
        }
        return payProvider.startPay(payType, order, callback);
    }
}
