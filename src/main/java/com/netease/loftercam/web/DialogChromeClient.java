/*
 * Replaces WebView's JavaScript alert, confirm and prompt boxes, and web camera or microphone
 * permission requests, with native AlertDialogs, and passes page progress and title on to the
 * host's listener. Each dialog it shows is stored in one field, so dismissDialog can close the
 * latest one when the web view is torn down. Every dialog button and cancel path resolves the
 * pending JsResult or PermissionRequest, so the page is never left waiting. The context for
 * permission dialogs is captured during progress callbacks.
 */
package com.netease.loftercam.web;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

public class DialogChromeClient extends WebChromeClient {

    /**
     * Looked up on every callback, so events reach whichever listener is set at the time they
     * fire.
     */
    private WebHost host;
    /**
     * Holds only the most recently shown dialog; showing a new one overwrites this reference
     * without closing the old one.
     */
    private AlertDialog dialog;
    /**
     * Stays null until onProgressChanged first runs; onPermissionRequest denies every request
     * while it is null.
     */
    private Context context;


    DialogChromeClient(WebHost host) {
        this.host = host;
    }


    public void dismissDialog() {
        if(dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        dialog = new AlertDialog.Builder(view.getContext()).setMessage(message).setCancelable(true).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.confirm();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                result.cancel();
            }
        }).show();

        // Returning true tells WebView the alert is handled here, so the JsResult must then be
        // confirmed or cancelled by the dialog.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        dialog = new AlertDialog.Builder(view.getContext()).setMessage(message).setCancelable(true).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.confirm();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.cancel();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            // A back-button or outside-tap dismissal counts as Cancel, so confirm() in the page
            // returns false.
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                result.cancel();
            }
        }).show();

        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
        final EditText input = new EditText(view.getContext());
        if (defaultValue != null)
            input.setText(defaultValue);

        // The dialog is not cancelable, so the prompt ends only through its two buttons: OK
        // returns the edited text, and Cancel makes prompt() return null.
        dialog = new AlertDialog.Builder(view.getContext())
                .setMessage(message)
                .setView(input)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm(input.getText().toString());
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                }).show();
        return true;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onPermissionRequest(final PermissionRequest request) {
        if (context == null) {
            request.deny();
            return;
        }
        dialog = new AlertDialog.Builder(context).setMessage(request.getOrigin() + " 请求使用摄像头或麦克风").setCancelable(true).setPositiveButton("允许", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Grants exactly the resources the page asked for, not a subset.
                request.grant(request.getResources());
            }
        }).setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.deny();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                request.deny();
            }
        }).show();
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Keeps a context for later permission dialogs, because onPermissionRequest receives no
        // view.
        context = view.getContext();
        // The listener may be unset, and progress is then dropped.
        if (host.getListener() != null) {
            host.getListener().onProgress(newProgress);
        }
    }



    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (host.getListener() != null) {
            host.getListener().onTitle(title);
        }
    }
}
