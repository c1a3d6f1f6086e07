/*
 * Acts as a launch gate. It reads the configured app id and leaves at once when the id is
 * negative; otherwise it starts analytics and forwards the launch intent's data to
 * HomeProductListActivity before closing itself.
 */
package com.quarorix.in.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import app.http.HttpUtils;

import com.netease.mobidroid.DATracker;

public class QuarorixInEntryActivity extends Activity {

    private QuarorixInApplication app;
    /**
     * Starts at -1, so isAppValid fails unless onCreate reads a non-negative id.
     */
    private int appId = -1;
    private boolean isQuit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.app = QuarorixInApplication.getInstance();
        this.appId = app.getConfig2().getAppId();
        if (!isAppValid()) {
            onBackPressed();
            setResult(RESULT_CANCELED);
            Log.e("QuarorixInEntryActivity", "invalid app");
            return;
        }
        readQuitFlag(this.getIntent());

        DATracker.enableTracker(this, "YOUR_DATRACKER_APP_KEY",
                HttpUtils.platformVersion, app.getConfig2().getMarket());

        if (!isQuit) {
            openHomeProductList();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DATracker.getInstance().resume();
    }

    private boolean isAppValid() {
        return appId >= 0;
    }

    private void openHomeProductList() {
        Intent intent = new Intent(this, HomeProductListActivity.class);
        intent.setData(getIntent().getData());
        startActivity(intent);
        // Leaves this activity right after starting the list, so it does not stay behind it in the
        // back stack.
        onBackPressed();
    }

    /**
     * The isQuit extra is honoured only when appId is 0. When it is true, onCreate finishes
     * without opening the list.
     */
    private void readQuitFlag(Intent intent) {
        if (appId == 0) {
            if (intent.hasExtra("isQuit")) {
                isQuit = intent.getBooleanExtra("isQuit", false);
            }
        }
    }

}
