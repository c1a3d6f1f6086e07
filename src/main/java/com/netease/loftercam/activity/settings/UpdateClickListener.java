/*
 * Confirm handler for the update dialog. It closes that dialog, then starts the update at once on
 * Wi-Fi. Otherwise it shows a DownloadDialog whose confirm button starts the same update through
 * DownloadClickListener. That listener reads the context and update info kept here.
 */
package com.netease.loftercam.activity.settings;

import android.content.Context;
import android.view.View;

import app.camera.NetworkUtils;
import app.camera.UpdateLauncher;
import app.model.SelectionState;

import com.netease.loftercam.widget.DownloadDialog;
import com.netease.loftercam.widget.UpdateDialog;

class UpdateClickListener implements View.OnClickListener {

    final UpdateDialog dialog;
    final Context context;
    final SelectionState updateInfo;

    UpdateClickListener(SettingPresenterImpl presenter, UpdateDialog dialog, Context context, SelectionState updateInfo) {
        this.dialog = dialog;
        this.context = context;
        this.updateInfo = updateInfo;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // Without Wi-Fi the user must confirm a second time before the update starts, and closing
        // that prompt abandons the update.
        if (!NetworkUtils.isWifiAvailable(context)) {
            final DownloadDialog downloadDialog = new DownloadDialog(context);
            downloadDialog.show();

            downloadDialog.setCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadDialog.dismiss();
                }
            });

            downloadDialog.setConfirmListener(new DownloadClickListener(this, downloadDialog));
        } else {
            UpdateLauncher.startUpdate(context, updateInfo.getTitle());
        }
    }
}
