/*
 * Receives WeChat callbacks: onCreate builds and registers the SDK client, and each incoming
 * intent, whether from onCreate or onNewIntent, is handed to it so the SDK can call back onReq or
 * onResp here; only a type 2 response closes the screen.
 */
package com.netease.loftercam.activity.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信操作的回调页面
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String logTag = WXEntryActivity.class.getSimpleName();

    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI wxApi;

    private void handleIntent(Intent intent) {
        // Makes this the current intent so later getIntent calls return it, not the launch intent.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);

        //向微信注册AppId
        wxApi.registerApp("YOUR_WX_APP_ID");

        // Must come after wxApi is created, since handleIntent dereferences it.
        handleIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("WXEntryActivity", "onDestroy");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 注意：当WXEntryActivity在最顶层时，Intent 唤起 WXEntryActivity,不会调用到onCreate
        handleIntent(intent);
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq baseReq) {
        // Requests are only logged; no reply is sent.
        Log.d(logTag, "onReq");
    }

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override
    public void onResp(BaseResp baseResp) {
        // 类型 2：发送消息到微信的响应，处理后关闭页面
        if (baseResp.getType() == 2) {
            // Any other response type leaves the activity open.
            this.finish();
        }
    }
}
