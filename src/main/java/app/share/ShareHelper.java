/*
 * Static helpers that share a local image file to QQ, WeChat, Weibo, an app named in string
 * resources, or whatever app handles a system send intent. Each helper first checks its
 * preconditions: the target is installed, the path is present, the image decodes, or the scene is
 * valid. On failure it shows a toast through ToastUtils and returns; otherwise it hands the image
 * to the platform SDK or starts an intent. WeChat gets a small JPEG thumbnail produced by
 * bitmapToThumbBytes, while the full image is sent by path.
 */
package app.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import app.camera.AppUtils;
import app.camera.BitmapUtils;

import com.ezxr.loftercam.R;
import com.netease.loftercam.widget.ScaleMode;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;

public class ShareHelper {

    /**
     * Installation is checked by package name before the SDK is created. The local path and cFlag
     * are passed through unchanged. The listener shows a toast on completion or error and does
     * nothing on cancel.
     */
    public static void shareImageToQQ(Activity activity, String imagePath, int cFlag) {
        if (!AppUtils.isAppInstalled(activity, "com.tencent.mobileqq")) {
            ToastUtils.showToast(activity, "您还未安装QQ");
            return;
        }
        final Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity.getApplicationContext());
        final Bundle shareParams = new Bundle();
        shareParams.putString("imageLocalUrl", imagePath);
        shareParams.putString("appName", "LOFTCam");
        shareParams.putInt("req_type", 5);
        shareParams.putInt("cflag", cFlag);
        tencent.shareToQQ(activity, shareParams, new IUiListener() {
            @Override
            public void onComplete(Object o) {
                ToastUtils.showToast(activity, "分享成功");
            }

            @Override
            public void onError(UiError uiError) {
                ToastUtils.showToast(activity, "分享失败");
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * The app is registered on every call before the installation check. Only the session and
     * timeline scenes are accepted; any other value produces a failure toast.
     */
    public static void shareImageToWeChat(Activity activity, String imagePath, int scene) {
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(activity.getApplicationContext(), "YOUR_WECHAT_APP_ID", true);
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
        if (!iwxapi.isWXAppInstalled()) {
            ToastUtils.showToast(activity, "您还没有安装微信");
            return;
        }
        if (imagePath == null) {
            ToastUtils.showToast(activity, "分享失败");
            return;
        }
        if (scene != SendMessageToWX.Req.WXSceneSession && SendMessageToWX.Req.WXSceneTimeline != scene) {
            ToastUtils.showToast(activity, "分享失败");
            return;
        }
        // The image is decoded within 100x100 only to build the thumbnail. A null result means the
        // file could not be decoded, and sharing stops.
        Bitmap bitmap = BitmapUtils.decodeFileScaled(imagePath, 100, 100, ScaleMode.FIT);
        if (bitmap == null) {
            ToastUtils.showToast(activity, "分享失败");
            return;
        }
        WXImageObject wxImageObject = new WXImageObject();
        wxImageObject.setImagePath(imagePath);
        WXMediaMessage wxMediaMessage = new WXMediaMessage();
        wxMediaMessage.mediaObject = wxImageObject;
        //缩略图
        Bitmap tumpBitmap = BitmapUtils.scaleBitmap(bitmap, 50, 50, ScaleMode.FIT);
        wxMediaMessage.thumbData = bitmapToThumbBytes(tumpBitmap, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction identifier.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = wxMediaMessage;
        req.scene = scene;
        iwxapi.sendReq(req);
    }

    /**
     * Decodes within 360x360 and passes the bitmap, a fixed hashtag text and an empty action URL
     * to the manager bound to this activity.
     */
    public static void shareImageToWeibo(Activity activity, String imagePath) {
        if (imagePath == null) {
            ToastUtils.showToast(activity, "分享失败");
            return;
        }
        Bitmap bitmap = BitmapUtils.decodeFileScaled(imagePath, 360, 360, ScaleMode.FIT);
        if (bitmap == null) {
            ToastUtils.showToast(activity, "分享失败");
            return;
        }

        WeiboShareManager weiboShareManager = WeiboShareManager.getInstance(activity);
        weiboShareManager.shareToWeibo("#LOFTCam#", "", bitmap);
    }

    /**
     * The content URI is built before the package check. If the package is present, an explicit
     * ACTION_SEND to the configured component carries the image stream and a marker extra.
     * Otherwise a dialog offers to open the download URL.
     */
    public static void shareImageToQuarorix(final Activity activity, String imagePath) {
        Uri uri = AppUtils.getFileUri(activity, imagePath);
        try {
            String packageName = activity.getString(R.string.quarorix_package_name);
            // Throws NameNotFoundException when the target package is absent, which leads to the
            // download dialog. Packages uninstalled with their data kept count as absent.
            activity.getPackageManager().getApplicationInfo(packageName, 0);
            Intent intent = new Intent();
            ComponentName comp = new ComponentName(activity.getResources().getString(R.string.quarorix_package_name), activity.getResources().getString(R.string.quarorix_class_name));
            intent.setComponent(comp);
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra("LOFTCam", "LOFTCam");
            activity.startActivity(intent);
        } catch (PackageManager.NameNotFoundException e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.quarorix_download_message);
            builder.setTitle(R.string.quarorix_download_title);
            builder.setPositiveButton(R.string.quarorix_download_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(activity.getString(R.string.quarorix_download_url)));
                    activity.startActivity(intent);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Returns silently on a null path or a null URI. The send intent has no chooser wrapper, so
     * the system decides how to pick the target app.
     */
    public static void shareImageToSystem(Activity activity, String imagePath) {
        if (imagePath == null) {
            return;
        }
        Uri uri = AppUtils.getFileUri(activity, imagePath);
        if (uri == null) {
            return;
        }
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);
        share_intent.setType("image/*");
        share_intent.putExtra(Intent.EXTRA_STREAM, uri);
        activity.startActivity(share_intent);
    }

    /**
     * 将Bitmap转换成字节数组，用于发送缩略图数据
     */
    private static byte[] bitmapToThumbBytes(Bitmap bitmap, boolean needRecycle) {
        // Compresses to JPEG at quality 100. Recycling afterwards works because the encoded bytes
        // are already held in the stream; the array is copied out before the stream is closed.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
        if (needRecycle) {
            bitmap.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
