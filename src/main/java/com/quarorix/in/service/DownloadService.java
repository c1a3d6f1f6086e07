/*
 * Runs one download per intent on the IntentService worker thread, streaming the URL's body into a
 * file in the app's external downloads folder. A single notification is first shown as ongoing
 * progress and then replaced by a success or failure text; on success, tapping it opens the
 * package installer on the file. showProgress and showResult use the builder and manager set up at
 * the start of onHandleIntent, so they can only run after that setup.
 */
package com.quarorix.in.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an upgrade APK (extras "url", "apkName", "appName", "icon") into the app's download
 * folder, showing its progress in a notification; when done, the notification opens the installer.
 */
public class DownloadService extends IntentService {
    /**
     * From Android 8, every notification must belong to a channel; this names the one used here.
     */
    private static final String CHANNEL_ID = "quarorix_download";
    /**
     * Each update uses this one id, so every notify call replaces the same notification.
     */
    private static final int NOTIFICATION_ID = 0x5171;

    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra("url");
        String apkName = intent.getStringExtra("apkName");
        String appName = intent.getStringExtra("appName");
        // Without an icon extra, the system's download-done icon is used.
        int icon = intent.getIntExtra("icon", android.R.drawable.stat_sys_download_done);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; creating a channel that already exists leaves it
        // unchanged, and low importance means no sound.
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
        }
        notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        notificationBuilder.setContentTitle(appName).setSmallIcon(icon);
        // Shows 0% right away, before the connection is opened.
        showProgress(0);

        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            // Any final status other than 200 counts as a failure; the return still runs the
            // finally block.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                showResult("下载失败", null);
                return;
            }
            // This is -1 when the server sends no length; progress is then never updated and the
            // notification stays at 0% until the result.
            long length = conn.getContentLength();
            File apkFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apkName);
            is = conn.getInputStream();
            fos = new FileOutputStream(apkFile);
            // The body is read in 10 KB chunks.
            byte[] buffer = new byte[10 * 1024];
            long count = 0;
            int shown = 0;
            int len;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                count += len;
                if (length > 0) {
                    // Example: 512000 of 1024000 bytes gives 50. The arithmetic is done in long
                    // because count times 100 would overflow an int past about 21 MB.
                    int progress = (int) (count * 100 / length);
                    // the notification moves in steps of 5%
                    if (progress >= shown + 5) {
                        // shown holds the last value displayed. Example: from shown 0, a progress
                        // of 7 is displayed and the next update waits for 12 or more.
                        shown = progress;
                        showProgress(progress);
                    }
                }
            }
            // The stream is closed before the installer is offered, so the file is complete;
            // nulling it keeps the finally block from closing it again.
            fos.close();
            fos = null;

            Intent install = new Intent(Intent.ACTION_VIEW);
            // Required because a Service has no activity task to start the installer in.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri apkUri = Uri.fromFile(apkFile);
            // from Android 7 a file link may not leave the app: the installer reads it through
            // the app's FileProvider instead
            if (Build.VERSION.SDK_INT >= 24) {
                // The authority must match a FileProvider declared by the app for this folder.
                apkUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apkFile);
                // This grants the installer read access to this content URI only.
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            install.setDataAndType(apkUri, "application/vnd.android.package-archive");
            showResult("下载完成，点击安装", install);
        } catch (Exception e) {
            Log.e("DownloadService", "download: " + e);
            showResult("下载失败", null);
        } finally {
            // Errors while closing are ignored, and the connection is disconnected either way.
            try {
                if (fos != null) fos.close();
                if (is != null) is.close();
            } catch (Exception ignored) {
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void showProgress(int progress) {
        // The notification is marked ongoing so it cannot be swiped away while the download runs.
        notificationBuilder.setContentText("正在下载 " + progress + "%").setProgress(100, progress, false)
                .setOngoing(true);
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }

    private void showResult(String text, Intent action) {
        // A zero maximum removes the progress bar, and auto-cancel dismisses the notification once
        // it is tapped.
        notificationBuilder.setContentText(text).setProgress(0, 0, false).setOngoing(false).setAutoCancel(true);
        if (action != null) {
            // FLAG_UPDATE_CURRENT makes an existing pending intent with request code 0 take on
            // this intent's data.
            notificationBuilder.setContentIntent(PendingIntent.getActivity(this, 0, action,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        Notification notification = notificationBuilder.build();
        notificationManager.notify(NOTIFICATION_ID, notification);
    }
}
