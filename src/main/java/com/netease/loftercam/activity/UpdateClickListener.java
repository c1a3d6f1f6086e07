/*
 * Confirm handler for the update notice in MainActivity. When NetworkUtils.isWifiAvailable reports
 * true it dismisses the notice and starts the update at once; otherwise it opens a DownloadDialog
 * whose confirm goes through ConfirmClickListener, which reads this listener's activity and
 * config, so the update starts only after a second confirmation.
 */
package com.netease.loftercam.activity;

import android.view.View;

import app.camera.NetworkUtils;
import app.camera.UpdateLauncher;
import app.model.SelectionState;

import com.netease.loftercam.widget.DownloadDialog;
import com.netease.loftercam.widget.UpdateDialog;

class UpdateClickListener implements View.OnClickListener {

    final MainActivity activity;
    final UpdateDialog dialog;
    final SelectionState config;

    UpdateClickListener(MainActivity activity, UpdateDialog dialog, SelectionState config) {
        this.activity = activity;
        this.dialog = dialog;
        this.config = config;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // Closing the second dialog only dismisses it, so the update is skipped.
        if (!NetworkUtils.isWifiAvailable(activity)) {

            final DownloadDialog d = new DownloadDialog(activity);
            d.show();
            d.setCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                }
            });
            d.setConfirmListener(new ConfirmClickListener(this, d));
        } else {
            UpdateLauncher.startUpdate(activity, config.getTitle());
        }
    }
}
