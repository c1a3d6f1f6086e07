/*
 * Confirm handler for the DownloadDialog that UpdateClickListener opens: it dismisses that dialog,
 * then starts the update with the owning activity and the config title.
 */
package com.netease.loftercam.activity;

import android.view.View;

import app.camera.UpdateLauncher;

import com.netease.loftercam.widget.DownloadDialog;

class ConfirmClickListener implements View.OnClickListener {

    final UpdateClickListener updateListener;
    final DownloadDialog dialog;

    ConfirmClickListener(UpdateClickListener listener, DownloadDialog dialog) {
        this.updateListener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        UpdateLauncher.startUpdate(updateListener.activity, updateListener.config.getTitle());
    }
}
