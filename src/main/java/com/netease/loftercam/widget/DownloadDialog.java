package com.netease.loftercam.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.ezxr.loftercam.R;

/**
 * Asks before an update is downloaded without Wi-Fi: a cancel and a download button. The views
 * exist from construction, so the setters may be called before or after show().
 */
public class DownloadDialog extends Dialog {

    private View closeButton;
    private View confirmButton;

    public DownloadDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_download);
        closeButton = findViewById(R.id.tvDownloadDialogCancel);
        confirmButton = findViewById(R.id.tvDownloadDialogConfirm);
    }

    public void setCloseListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    public void setConfirmListener(View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }
}
