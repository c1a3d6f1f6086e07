/*
 * Fetches a version config by HTTP GET on a background thread and reads result.maxversion from the
 * JSON reply. That string, or null on any failure, is passed to a callback on the thread that
 * called checkVersion.
 */
package com.netease.loftercam.update;

import android.os.Handler;

import app.camera.HttpUtils;

import org.json.JSONObject;

/**
 * 检查版本号
 *
 */
public class UpdateChecker {

    /**
     * 当前版本的最大版本号回调接口
     * configStr 为null时表示失败
     */
    public interface UpdateCallback {
        void onResult(String configStr);
    }

    public void checkVersion(final String url, final UpdateCallback callback) {
        // new Handler() binds to the calling thread's Looper, so checkVersion must be called from
        // a thread that has one, and the callback runs on that thread.
        final Handler handler = new Handler();
        new Thread() {
            @Override
            public void run() {
                try {
                    String response = HttpUtils.httpGet(url);
                    final String result = parseVersion(response);
                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(result);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Network errors also report null, so the callback cannot tell them apart from
                    // a reply with a missing field.
                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(null);
                            }
                        });
                    }
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Returns null for a null response, invalid JSON, or a missing result or maxversion; parse
     * errors are printed, not thrown.
     */
    private String parseVersion(String response) {
        String result = null;
        if (response == null) {
            return result;
        }

        try {
            result = new JSONObject(response).getJSONObject("result").getString("maxversion");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;

    }

}
