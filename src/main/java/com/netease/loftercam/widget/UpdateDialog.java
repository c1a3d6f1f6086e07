package com.netease.loftercam.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ezxr.loftercam.R;

/**
 * Tells of a new version: its description, a close button and an update button. The views exist
 * from construction, so the setters may be called before or after show().
 */
public class UpdateDialog extends Dialog {

    private TextView messageText;
    private View closeButton;
    private View confirmButton;

    public UpdateDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_update);
        messageText = (TextView) findViewById(R.id.tvUpdateMessage);
        closeButton = findViewById(R.id.tvUpdateClose);
        confirmButton = findViewById(R.id.tvUpdateConfirm);
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }

    public void setCloseListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    public void setConfirmListener(View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }
}
