/*
 * Sends a share reply through the WeChat SDK's MMessageActV2 channel and checks that it reaches
 * this app's WXEntryActivity, which must be finishing once created with that reply. The reply's
 * fields come from SendMessageToWX.Resp.toBundle, so the activity gets them in the bundle form the
 * SDK defines.
 */
package com.netease.loftercam.activity.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void aShareReplyFromWeChatClosesTheCallbackPage() {
        Application app = RuntimeEnvironment.getApplication();
        // WeChat answers a share through the SDK's message channel: the reply's bundle, WeChat's
        // token and the checksum, sent to <package>.wxapi.WXEntryActivity
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // ERR_OK with a transaction tag models a share that completed.
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.transaction = "webpage1";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = bundle;
        args.content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        // send must report success; Robolectric records the started intent on the application
        // instead of launching anything.
        assertTrue(MMessageActV2.send(app, args));
        Intent reply = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), reply.getComponent().getClassName());

        // setup() runs create through resume with the reply intent, so finishing at any of those
        // steps satisfies the check.
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, reply).setup().get();

        assertTrue(activity.isFinishing());
    }
}
