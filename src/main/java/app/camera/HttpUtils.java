/*
 * Provides two blocking HTTP helpers built on HttpURLConnection, both with 5-second connect and
 * read timeouts. Each returns the response body as one string only for status 200 and returns null
 * for any other status. Any failure along the way is rethrown as a plain Exception carrying a
 * fixed message. The POST variant also sends a UTF-8 form body and headers that describe the
 * client app and the device.
 */
package app.camera;

import android.os.Build;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    /**
     * Runs on the calling thread, so it must not be called where blocking for up to the timeouts
     * is unacceptable.
     */
    public static String httpGet(String url) throws Exception {
        String result = null;
        URL getUrl;
        HttpURLConnection connection = null;
        InputStream is = null;
        BufferedReader br = null;
        try {
            getUrl = new URL(url);
            connection = (HttpURLConnection) getUrl.openConnection();
            connection.setReadTimeout(5000);
            connection.setConnectTimeout(5000);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("connection", "Keep-Alive");
            connection.connect();
            // Only 200 yields a body. A 204 or 404, for example, returns null rather than
            // throwing.
            if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) {
                is = connection.getInputStream();
                // Decoding uses the default charset. readLine drops line terminators, so a body
                // "a\nb" comes back as "ab".
                br = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                result = sb.toString();
            }
        } catch (Exception e) {
            // The cause is discarded, so callers see only the fixed message.
            throw new Exception("Network Exception.");
        } finally {
            // Close failures are logged and never replace the returned result or the exception
            // already being thrown.
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != br) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != connection) {
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * content goes out as a form-encoded UTF-8 body. A null content sends no body, but the method
     * is still POST.
     */
    public static String httpPost(String url, String content) throws Exception {
        String result = null;
        URL postUrl;
        HttpURLConnection connection = null;
        OutputStream os = null;
        BufferedWriter bw = null;
        InputStream is = null;
        BufferedReader br = null;
        try {
            postUrl = new URL(url);
            connection = (HttpURLConnection) postUrl.openConnection();
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("connection", "Keep-Alive");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("charset", "utf-8");
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            // Client headers carry the app version and device id from AppInfo and the SDK level
            // from Build.
            connection.setRequestProperty("soft-version", AppInfo.getVersionName());
            connection.setRequestProperty("sys-version", String.valueOf(Build.VERSION.SDK_INT));
            connection.setRequestProperty("sys-platform", "android");
            connection.setRequestProperty("imei", AppInfo.getDeviceId());
            // setDoOutput must come before getOutputStream. Because getOutputStream already opens
            // the connection, the later connect() does nothing when a body was written.
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setReadTimeout(5000);
            connection.setConnectTimeout(5000);
            if (null != content) {
                os = connection.getOutputStream();
                bw = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                bw.write(content);
                // flush pushes the buffered text to the connection before the response code is
                // read.
                bw.flush();
            }

            connection.connect();
            if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) {
                is = connection.getInputStream();
                br = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                result = sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike httpGet, this prints the caught exception before replacing it.
            throw new Exception("Network Exception.");
        } finally {
            if (null != os) {
                try {
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (null != bw) {
                try {
                    bw.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Output streams are closed before input streams, and the connection is dropped last.
            if (null != is) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (null != br) {
                try {
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (null != connection) {
                connection.disconnect();
            }
        }
        return result;
    }
}
