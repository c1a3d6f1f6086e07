/*
 * Implements the settings presenter. It registers itself with the view when constructed and runs
 * update checks through UpdateManager against the server URL from resources. The result becomes
 * either an update dialog or a toast. Loading is shown before the request and hidden after the
 * result is displayed. Confirming the update dialog hands control to UpdateClickListener.
 */
package com.netease.loftercam.activity.settings;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.camera.DensityUtils;
import app.model.SelectionState;

import com.ezxr.loftercam.R;
import com.netease.loftercam.update.UpdateManager;
import com.netease.loftercam.widget.UpdateDialog;

public class SettingPresenterImpl implements SettingPresenter {
    private SettingView view;

    public SettingPresenterImpl(SettingView view) {
        this.view = view;
        // Hands this presenter to the view at once, so the view holds it before the constructor
        // returns.
        this.view.receive(this);
    }

    @Override
    public void checkUpdate(final Context context) {
        view.showLoading();
        UpdateManager mUpdateManager = new UpdateManager(context);
        String url = context.getResources().getString(R.string.serverurl);
        // The loading dialog stays visible until this callback runs, unless the user cancels it
        // first.
        mUpdateManager.checkUpdate(url, new UpdateManager.UpdateInfoCallback() {

            @Override
            public void onResult(SelectionState updateInfo) {
                showUpdateResult(context, updateInfo);
                view.hideLoading();
            }

        });
    }

    public void showUpdateResult(final Context context, final SelectionState updateInfo) {
        // A null result and one whose isSelected is false both fall through to the already-latest
        // toast.
        if (updateInfo != null && updateInfo.isSelected()) {
            final UpdateDialog updateDialog = new UpdateDialog(context);
            // Shown before its message and listeners are set.
            updateDialog.show();
            updateDialog.setMessage(updateInfo.getIconPath());
            updateDialog.setCloseListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    updateDialog.dismiss();
                }
            });

            updateDialog.setConfirmListener(new UpdateClickListener(this, updateDialog, context, updateInfo));
        } else {
            Toast.makeText(context, "您已安装最新版本", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取软件版本号
     */
    @Override
    public String getVersionName(Context context) {
        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo;
        try {
            // Flag 0 requests basic package info. A NameNotFoundException makes the method return
            // null, which callers receive as the version name.
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            String version = packInfo.versionName;
            return version;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void styleViews(Context context, TextView[] views) {
        DensityUtils.styleViews(context, views);
    }
}
