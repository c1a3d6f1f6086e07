/*
 * Downloads an APK from the URL in the Key_Down_Url extra and offers it for install.
 * onHandleIntent runs on the IntentService worker thread and streams the file into the storage
 * download dir, while showProgress rewrites notification 0 with a percentage bar. It then makes
 * the file readable to other processes, builds a view intent with the package-archive type, and
 * starts it. The notification manager and builder are fields so showProgress can reuse what
 * onHandleIntent set up; showProgress must not run before they are assigned.
 */
package com.netease.loftercam.update;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import app.core.common.camera.StorageUtils;

import com.ezxr.loftercam.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends IntentService {
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    public UpdateService() {
        super("UpdateService");
    }

    /**
     * progress is a percentage, and the bar's maximum is fixed at 100.
     */
    private void showProgress(int progress) {
        notificationBuilder.setContentText(getString(R.string.download_progress, progress)).setProgress(100, progress, false);
        // Attaches a pending intent for an empty Intent; FLAG_CANCEL_CURRENT replaces it on each
        // call.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notificationBuilder.setContentIntent(contentIntent);
        Notification notification = notificationBuilder.build();
        notificationManager.notify(0, notification);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // A new builder for each intent, so text and content intent from an earlier download are
        // not carried over.
        notificationBuilder = new NotificationCompat.Builder(this);
        String name = getString(R.string.app_name);
        notificationBuilder.setContentTitle(name).setSmallIcon(R.drawable.ic_launcher);

        showProgress(0);

        String url = intent.getStringExtra("Key_Down_Url");
        HttpURLConnection conn = null;
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            URL mUrl = new URL(url);
            conn = (HttpURLConnection) mUrl.openConnection();
            // Connecting and reading each time out after 5000 ms. A timeout throws into the catch
            // and leaves the last progress notification showing.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.connect();
            // Any status other than 200 skips the rest, leaving only the 0% notification.
            if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
                byte[] buffer = new byte[1024 * 10];
                int len;
                // Content length in bytes, used as the denominator for the percentage.
                long length = conn.getContentLength();
                long count = 0;
                int pro = 0;
                int temPro = 0;
                is = conn.getInputStream();

                // The file is named after the app name with .apk and is overwritten on each
                // download.
                File apkFile = new File(StorageUtils.getDownloadDir(this), name + ".apk");
                fos = new FileOutputStream(apkFile);
                while (-1 != (len = is.read(buffer))) {
                    count += len;
                    fos.write(buffer, 0, len);
                    // For example, 512000 of 1024000 bytes gives 50.
                    pro = (int) (count * 100 / length);
                    // Below 95% the notification updates only after a gain of more than 5 points,
                    // such as 0, then 6, then 12; from 95% on, every increase is shown.
                    if (temPro < 95) {
                        if (pro > temPro + 5) {
                            showProgress(pro);
                            temPro = pro;
                        }
                    } else {
                        if (pro > temPro) {
                            showProgress(pro);
                            temPro = pro;
                        }
                    }
                }
                // setProgress(0, 0, false) removes the bar from the notification.
                notificationBuilder.setContentText(getString(R.string.download_success))
                        .setProgress(0, 0, false);

                Intent i = new Intent(Intent.ACTION_VIEW);
                String command1 = "chmod";
                String command2 = "644";
                String command3 = apkFile.toString();
                // chmod 644 lets processes other than the app read the file; start() is not waited
                // on.
                ProcessBuilder builder = new ProcessBuilder(command1, command2, command3);
                builder.start();

                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri apkUri = Uri.fromFile(apkFile);
                // from Android 7 a file link may not leave the app: the installer reads it through
                // the app's FileProvider instead
                if (Build.VERSION.SDK_INT >= 24) {
                    apkUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apkFile);
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                i.setDataAndType(apkUri, "application/vnd.android.package-archive");

                // Tapping the notification fires the same install intent that is started below.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                notificationBuilder.setContentIntent(pendingIntent);
                Notification mNotify = notificationBuilder.build();
                // FLAG_AUTO_CANCEL removes the notification when it is tapped.
                mNotify.flags = Notification.FLAG_AUTO_CANCEL;
                notificationManager.notify(0, mNotify);
                notificationManager.cancel(0);

                // Starting an activity from a service needs FLAG_ACTIVITY_NEW_TASK, which was
                // added above.
                startActivity(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream and connection are closed here on both success and failure; errors while
            // closing are only printed.
            if (null != fos) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (null != is) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (null != conn) {
                conn.disconnect();
            }
        }
    }
}
