/*
 * View contract for settings: toggles the update-check loading dialog and receives its presenter.
 */
package com.netease.loftercam.activity.settings;

import app.callbacks.ValueReceiver;

public interface SettingView extends ValueReceiver<SettingPresenter> {
    void showLoading();
    void hideLoading();
}
