/*
 * Shows a notice dialog whose single text button forwards its clicks to a listener held in a
 * field. The view is built in onCreate, on first show, while the click reads the field at click
 * time, so the listener may be set before or after show.
 */
package com.netease.loftercam.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ezxr.loftercam.R;

/**
 * Tells that a picture could not be read; its one button runs the confirm listener.
 */
public class LoadErrorDialog extends Dialog {
    /**
     * Null until set; a click then does nothing beyond the dialog's own handling.
     */
    private View.OnClickListener confirmListener;

    public LoadErrorDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_load_error);
        TextView confirm = (TextView) findViewById(R.id.tvLoadErrorConfirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
            }
        });
    }

    /**
     * Takes effect for the next click, whether or not the dialog has been shown.
     */
    public void setConfirmListener(View.OnClickListener listener) {
        this.confirmListener = listener;
    }
}
