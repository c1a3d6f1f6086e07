/*
 * Confirm handler for the no-Wi-Fi download prompt: it closes the prompt, then starts the update
 * with the context and update title held by the UpdateClickListener that built it.
 */
package com.netease.loftercam.activity.settings;

import android.view.View;

import app.camera.UpdateLauncher;

import com.netease.loftercam.widget.DownloadDialog;

class DownloadClickListener implements View.OnClickListener {
    final UpdateClickListener outer;
    final DownloadDialog dialog;

    DownloadClickListener(UpdateClickListener listener, DownloadDialog dialog) {
        this.outer = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        UpdateLauncher.startUpdate(outer.context, outer.updateInfo.getTitle());
    }
}
