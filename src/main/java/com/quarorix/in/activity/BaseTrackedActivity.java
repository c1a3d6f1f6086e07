/*
 * Base activity that starts the analytics tracker when it is created, and closes and resumes that
 * tracker as the activity pauses and resumes. Subclasses inherit the shared application singleton
 * and paging fields, which start at page 0 with a page size of 20.
 */
package com.quarorix.in.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import app.http.HttpUtils;

import com.netease.mobidroid.DATracker;

public class BaseTrackedActivity extends FragmentActivity {
    protected QuarorixInApplication quarorixApp;
    protected boolean isFirstLoad = false;
    protected RecyclerView recyclerView;
    protected boolean isEmpty = false;
    protected int pageIndex = 0;
    protected int pageSize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        quarorixApp = QuarorixInApplication.getInstance();
        // The tracker needs the singleton's app id, so quarorixApp must be assigned before this
        // call.
        DATracker.enableTracker(this, "YOUR_DATRACKER_APP_KEY", HttpUtils.platformVersion, quarorixApp.getAppId());
    }

    @Override
    protected void onPause() {
        super.onPause();
        DATracker.getInstance().close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DATracker.getInstance().resume();
    }
}
