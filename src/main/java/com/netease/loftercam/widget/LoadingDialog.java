package com.netease.loftercam.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Spinner with a message, shown while the app waits for work to end.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }
}
