// Stand-in for the upload SDK's WanAccelerator (com.netease.cloud.nos.android, which no registry
// serves): sends a file in chunks to the upload host http://nos.upload.example (resolved through the
// run's hosts setting) with the object's token, resuming a known upload context; the host's side
// is stubs.server.UploadApi.
package com.netease.cloud.nos.android.core;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.cloud.nos.android.exception.InvalidParameterException;
import com.netease.cloud.nos.android.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WanAccelerator {

    private static final String TAG = "WanAccelerator";
    private static final String UPLOAD_HOST = "http://nos.upload.example/";
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private static volatile AcceleratorConf conf = new AcceleratorConf();

    public static void setConf(AcceleratorConf conf) {
        WanAccelerator.conf = conf;
    }

    /**
     * Starts sending the file to bucket/object of nosObject; uploadContext, if not null, is the context
     * of an earlier upload of the same file to resume. Progress and a new context are reported from
     * the upload's thread; the outcome when UploadTaskExecutor.get() collects it.
     */
    public static UploadTaskExecutor putFileByHttp(Context context, final File file, final Object fileParam,
            final String uploadContext, final WanNOSObject nosObject, final Callback callback)
            throws InvalidParameterException {
        if (context == null || file == null || !file.isFile() || nosObject == null || callback == null
                || TextUtils.isEmpty(nosObject.getUploadToken()) || TextUtils.isEmpty(nosObject.getNosBucketName())
                || TextUtils.isEmpty(nosObject.getNosObjectName())) {
            throw new InvalidParameterException("file, token, bucket, object and callback are needed");
        }
        final AcceleratorConf taskConf = conf;
        return new UploadTaskExecutor(executor.submit(new Callable<CallRet>() {
            @Override
            public CallRet call() {
                return upload(taskConf, file, fileParam, uploadContext, nosObject, callback);
            }
        }), callback);
    }

    private static CallRet upload(AcceleratorConf conf, File file, Object fileParam, String uploadContext,
            WanNOSObject nosObject, Callback callback) {
        String url = UPLOAD_HOST + Uri.encode(nosObject.getNosBucketName()) + "/"
                + Uri.encode(nosObject.getNosObjectName(), "/");
        String context = null;
        long offset = 0;
        if (!TextUtils.isEmpty(uploadContext)) {
            Reply reply = send(conf, conf.queryRetryCount, "GET", url + "?context=" + Uri.encode(uploadContext),
                    nosObject, null);
            if (reply.code == 200) {
                context = uploadContext;
                offset = reply.json.optLong("offset");
            }
        }
        long total = file.length();
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            while (true) {
                byte[] chunk = new byte[(int) Math.min(conf.chunkSize, total - offset)];
                in.seek(offset);
                in.readFully(chunk);
                boolean complete = offset + chunk.length == total;
                Reply reply = send(conf, conf.chunkRetryCount, "POST", url + "?offset=" + offset + "&complete="
                        + complete + (context == null ? "" : "&context=" + Uri.encode(context)), nosObject, chunk);
                if (reply.code != 200) {
                    return new CallRet(fileParam, context, reply.code, reply.body, null);
                }
                if (context == null) {
                    context = reply.json.optString("context");
                    callback.onUploadContextCreate(fileParam, uploadContext, context);
                }
                offset = reply.json.optLong("offset");
                callback.onProcess(fileParam, offset, total);
                if (complete) {
                    String message = new String(Base64.decode(reply.json.optString("callbackRetMsg"), Base64.DEFAULT),
                            StandardCharsets.UTF_8);
                    LogUtil.d(TAG, "uploaded " + file + " to " + url);
                    return new CallRet(fileParam, context, reply.code, reply.body, message);
                }
            }
        } catch (IOException e) {
            return new CallRet(fileParam, context, -1, String.valueOf(e), null);
        }
    }

    /** The reply of the upload host; code -1 when none came after the retries. */
    private static final class Reply {
        int code = -1;
        String body;
        JSONObject json = new JSONObject();
    }

    private static Reply send(AcceleratorConf conf, int retries, String method, String url, WanNOSObject nosObject,
            byte[] body) {
        Reply reply = new Reply();
        for (int attempt = 0; attempt <= retries; attempt++) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(conf.connectionTimeout);
                connection.setReadTimeout(conf.soTimeout);
                connection.setRequestMethod(method);
                connection.setRequestProperty("x-nos-token", nosObject.getUploadToken());
                if (body != null) {
                    if (nosObject.getContentType() != null) {
                        connection.setRequestProperty("Content-Type", nosObject.getContentType());
                    }
                    connection.setDoOutput(true);
                    connection.setFixedLengthStreamingMode(body.length);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body);
                    }
                }
                reply.code = connection.getResponseCode();
                InputStream in = reply.code < 400 ? connection.getInputStream() : connection.getErrorStream();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                if (in != null) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        bytes.write(buffer, 0, n);
                    }
                    in.close();
                }
                reply.body = bytes.toString("UTF-8");
                connection.disconnect();
                try {
                    reply.json = new JSONObject(reply.body);
                } catch (JSONException e) {
                    reply.json = new JSONObject();
                }
                return reply;
            } catch (IOException e) {
                LogUtil.d(TAG, method + " " + url + ": " + e);
                reply.body = String.valueOf(e);
            }
        }
        return reply;
    }
}
