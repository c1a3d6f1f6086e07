/*
 * Shows a loading dialog with an optional tip text. The message can come from the constructor or
 * setMessage, and onCreate shows the tip view only when the message is non-empty at creation.
 * cancel is deferred by posting it to the window's decor view.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.resources.LayoutRes;
import app.resources.StyleRes;
import app.resources.ViewIds;

/**
 * 自定义进度框
 */
public class ProgressDialog2 extends Dialog {
    /**
     * This holds the tip text until onCreate runs, and it keeps holding it afterwards.
     */
    private String message;
    private TextView tipsView;

    public ProgressDialog2(Context context) {
        super(context, StyleRes.lofterin_progress_dialog);
    }
    
    public ProgressDialog2(Context context, String message) {
        super(context, StyleRes.lofterin_progress_dialog);
        this.message = message;
    }
    
    /**
     * The real cancel is posted to the decor view's queue, so it runs after the current message
     * has been handled rather than immediately.
     */
    @Override
    public void cancel() {
        final View content = getWindow().getDecorView();
        if(content != null) {
            content.post(new Runnable() {
                @Override
                public void run() {
                    ProgressDialog2.super.cancel();
                }
            });
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.lofterin_loading_layout);
        // With an empty message, tipsView stays null and the tip view keeps its layout-defined
        // visibility.
        if(!TextUtils.isEmpty(message)){
            tipsView = (TextView) findViewById(ViewIds.custom_progress_tips);
            if(tipsView != null) {
                tipsView.setVisibility(View.VISIBLE);
                tipsView.setText(message);
            }
        }
    }
    
    /**
     * The visible text changes only when onCreate found the tip view. Otherwise only the stored
     * field updates, and it is displayed only if onCreate has not run yet.
     */
    public void setMessage(String message) {
        this.message = message;
        if(tipsView != null) {
            tipsView.setText(message);
        }
    }
}
