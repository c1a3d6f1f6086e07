/*
 * Shows a fixed password-recovery web page inside a WebView under a title bar whose back arrow
 * finishes the activity.
 */
package com.netease.loftercam.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.ezxr.loftercam.R;

/**
 * 修改密码activity
 */
public class PasswordResetActivity extends Activity {
    private android.webkit.WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_reset);
        webView = (WebView) findViewById(R.id.web_163_mail);

        TextView tvTitle = (TextView) findViewById(R.id.tv_base_title_name);
        ImageView ivTitleBack = (ImageView) findViewById(R.id.iv_base_return_btn);
        tvTitle.setText("找回密码");
        ivTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // JavaScript and DOM storage are on for the page's scripts; wide viewport with overview
        // mode scales the page to fit the screen width.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

        });
        // Loading starts after the settings and client are set, so the first page already uses
        // them.
        webView.loadUrl("https://reg.163.com/getpasswd/mobile/index.do");

    }
}
