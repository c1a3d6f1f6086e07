/*
 * Asks a server whether a newer app version exists. checkUpdate POSTs a fixed platform and product
 * query from a background thread, and parseResponse compares the reply's version with the
 * installed versionName. The resulting SelectionState reaches the callback on the caller's Looper
 * thread. Its selected flag means an update is available; setTitle holds the update URL and
 * setIconPath the description. A null result means the request failed or the server status was not
 * the success code.
 */
package com.netease.loftercam.update;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import app.model.SelectionState;
import app.camera.HttpUtils;

import org.json.JSONObject;

public class UpdateManager {
    public static final String PARAM_SYS = "sys";
    public static final String PARAM_PRO = "pro";

    /**
     * Used only to look up the installed package's versionName.
     */
    private Context context;

    public UpdateManager(Context context) {
        this.context = context;
    }

    public interface UpdateInfoCallback {
        void onResult(SelectionState info);
    }

    public void checkUpdate(final String url, final UpdateInfoCallback callback) {
        // Created on the calling thread, so that thread needs a Looper and receives the callback.
        final Handler handler = new Handler();

        new Thread() {
            @Override
            public void run() {
                try {
                    String response = HttpUtils.httpPost(url, buildQuery());
                    final SelectionState info = parseResponse(response);
                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(info);
                            }
                        });
                    }
                } catch (Exception e) {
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
     * Produces "sys=Android_Phone&pro=loftcam" as the POST body.
     */
    private String buildQuery() {
        String platform = "Android_Phone";
        return new Uri.Builder()
                .appendQueryParameter(PARAM_SYS, platform)
                .appendQueryParameter(PARAM_PRO, "loftcam")
                .build()
                .getEncodedQuery();
    }

    private SelectionState parseResponse(String response) {
        // Starts out not selected, so a null response or any parse error reports "no update"
        // rather than null.
        SelectionState info = new SelectionState(false);
        if (response != null) {
            try {
                JSONObject json = new JSONObject(response);
                String stutas = json.getString("status");
                /**
                 * 000000 请求接口成功
                 */
                if (stutas.equals("000000")) {
                    JSONObject details = json.getJSONObject("detail");
                    String version = details.getString("version");

                    // check update
                    // compare version
                    String currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                    // Both version strings need at least three numeric, dot-separated parts; fewer
                    // or non-numeric parts throw and leave info unselected.
                    String[] latestVersionArray = version.split("\\.");
                    String[] currentVersionArray = currentVersion.split("\\.");
                    int latestMajor = Integer.parseInt(latestVersionArray[0]);
                    int latestMinor = Integer.parseInt(latestVersionArray[1]);
                    int latestPatch = Integer.parseInt(latestVersionArray[2]);

                    int currentMajor = Integer.parseInt(currentVersionArray[0]);
                    int currentMinor = Integer.parseInt(currentVersionArray[1]);
                    int currentPatch = Integer.parseInt(currentVersionArray[2]);

                    // Compares major, then minor, then patch. Latest 2.1.0 against current 2.0.9
                    // is an update because the minors differ, while 2.0.9 against 2.1.0, or two
                    // equal versions, gives none.
                    if (latestMajor > currentMajor
                            || ((latestMajor == currentMajor) && (latestMinor > currentMinor))
                            || ((latestMajor == currentMajor) && (latestMinor == currentMinor) && (latestPatch > currentPatch))) {
                        // set update flag
                        info.setSelected(true);
                        info.setTitle(details.getString("updateUrl"));
                        // Each '|' in the description becomes a line break.
                        info.setIconPath(details.getString("updateDesc").replace('|', '\n'));
                    }


                } else {
                    // Any status other than 000000 returns null, which a callback sees the same
                    // way as a failed request.
                    return null;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return info;
    }

}
