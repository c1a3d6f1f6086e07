/*
 * Wraps the Weibo SDK for one activity at a time. The constructor registers the app and enables
 * SDK logging, and getInstance replaces the instance when a different activity asks for it.
 * shareToWeibo builds a message with optional text and image and shares it if the client is
 * installed. The result intent must be passed to handleResponse, which hands it to the SDK with
 * this object as the callback; the callbacks then show toasts.
 */
package app.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.netease.loftercam.activity.AppContext;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weibo.sdk.share.WbShareCallback;

/**
 * 微博分享的管理类
 */
public class WeiboShareManager implements WbShareCallback {

    /**
     * Holds the most recently created manager; it is replaced whenever another activity requests
     * one.
     */
    private static WeiboShareManager instance;

    private IWBAPI wbApi;
    private Activity activity;

    private WeiboShareManager(Activity activity) {
        instance = this;
        this.activity = activity;

        AuthInfo weiboAuth = new AuthInfo(activity, "YOUR_WEIBO_APP_KEY", "http://redirect.example", "");
        //初始化sdk
        wbApi = WBAPIFactory.createWBAPI(activity);
        wbApi.registerApp(activity, weiboAuth);
        wbApi.setLoggerEnable(true);
    }


    public static WeiboShareManager getInstance(Activity activity) {
        // Activities are compared by identity. The new manager stores itself in instance from its
        // constructor.
        if (instance == null || instance.activity != activity) {
            return new WeiboShareManager(activity);
        }
        return instance;
    }


    @Override
    public void onCancel() {
        Toast.makeText(AppContext.getInstance(), "取消分享", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onComplete() {
        Toast.makeText(AppContext.getInstance(), "分享成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(UiError uiError) {
        Toast.makeText(AppContext.getInstance(), "分享失败", Toast.LENGTH_SHORT).show();
    }

    /**
     * The SDK result is handled only once an instance and its API exist; exceptions are printed,
     * not rethrown.
     */
    public void handleResponse(Intent data) {
        if (instance != null && wbApi != null) {
            try {
                wbApi.doResultIntent(data, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The parameter named imagePath is a Bitmap. Text is attached only when it is non-empty, and
     * the actionUrl argument is stored as the text title.
     */
    public void shareToWeibo(String shareText, String actionUrl, Bitmap imagePath) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();//初始化微博的分享消息
        ImageObject imageObject = null;
        //设置分享文本
        if (!TextUtils.isEmpty(shareText)) {
            TextObject textObject = new TextObject();
            textObject.text = shareText;
            textObject.title = actionUrl;
            textObject.actionUrl = null;
            weiboMessage.textObject = textObject;
        }

        //设置分享图片
        if (imagePath != null) {
            imageObject = new ImageObject();
            imageObject.setImageData(imagePath);
            weiboMessage.imageObject = imageObject;
        }

        // Installation is checked at share time; without the client, only a toast is shown.
        boolean isInstallWeiboClient = wbApi.isWBAppInstalled();
        if (isInstallWeiboClient) {
            wbApi.shareMessage(activity, weiboMessage, false);
        } else {
            Toast.makeText(AppContext.getInstance(), "您还没有安装微博", Toast.LENGTH_SHORT).show();
        }
    }

}
