/*
 * Presenter contract for the settings screen: update checking, version lookup, and label styling
 * through TextStyler.
 */
package com.netease.loftercam.activity.settings;

import android.content.Context;

import app.callbacks.TextStyler;

public interface SettingPresenter extends TextStyler {
    void checkUpdate(Context context);
    String getVersionName(Context context);
}
