/*
 * Sends GET and form-encoded POST requests to a versioned API and returns the response body as a
 * string. get and executePost build the URL by adding the product query pair, open a connection
 * through openConnection, add market and device headers, then hand off to readResponse.
 * readResponse adds the identity headers shared by both methods, replays a stored cookie, writes
 * any form body and reads the reply, which may be gzip-compressed. Set-Cookie values from a 200
 * reply are stored in VisitorInfo and read back by attachCookies on the next request, so cookie
 * state carries over between calls.
 */
package app.http;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.entity.VisitorInfo;
import com.quarorix.in.util.AppUtils;
import com.quarorix.in.util.DeviceUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

public class HttpUtils {

    // 平台相关信息
    public static String appName = QuarorixInApplication.getHostVersionName();
    public static String sdkVersion = QuarorixInApplication.getSdkVersionName();
    /**
     * Expands to "android-" plus the version name; productName then reads "yin-android-<version>",
     * and productParam is added to every request URL as a query pair.
     */
    public static String platformVersion = "android-"
            + QuarorixInApplication.getQuarorixInVersionName();
    public static String productName = "yin" + "-" + platformVersion;
    public static String productParam = "product=" + productName;

    // 其他常量
    public static String apiBaseUrl = "http://api.service.example/v1.1/";
    public static String apiPath = "yin/";
    /**
     * Default prefix used when get or executePost receive a null base URL; the api string is
     * concatenated onto it with no separator added.
     */
    public static String baseUrl = apiBaseUrl + apiPath;

    /**
     * readResponse sends BUYERID only when not logged in, and YINTOKEN and CHECKREMOTE only when
     * logged in.
     */
    public static String buyerIdHeader = "BUYERID";
    public static String appTypeHeader = "APPTYPE";
    public static String sdkVersionHeader = "YINSDKVERSION";
    public static String sdkVersionValueHeader = "yinversion";
    public static String tokenHeader = "YINTOKEN";
    public static String checkRemoteHeader = "CHECKREMOTE";
    public static String appNameValue = appName;
    /**
     * Built once at class load from the Build fields; buildUserAgent adds the closing part.
     */
    public static String userAgentPrefix = appNameValue + " (" + Build.BRAND
            + ";" + Build.MODEL + "; Android " + Build.VERSION.RELEASE + "; ";
    public static String nullString = "null";
    public static String wifiType = "WIFI";
    public static String mobileType = "MOBILE";
    /**
     * Appended last to the user agent; nothing in this class reassigns it.
     */
    public static String networkTypeName = "MOBILE";
    /**
     * Filled from the application's app id on the first get or post and reused for every later
     * request.
     */
    private static String marketChannel;

    public static void checkBuildType(Context context) {
        String buildType = (String) AppUtils.getBuildConfigField(context,
                "BUILD_TYPE");
        if (!"pushtest".equals(buildType)) {
            "debug".equals(buildType);
        }
    }

    /**
     * Maps NetworkUtils.getNetworkType to a read timeout in milliseconds: 0 gives 15000, 1 gives
     * 30000, 2 gives 25000, and -1 or any other value keeps 20000.
     */
    private static int getTimeoutLevel() {
        int timeout = 20000;
        switch (NetworkUtils.getNetworkType()) {
        case -1:
            break;
        case 0:
            timeout = 15000;
            break;
        case 1:
            timeout = 30000;
            break;
        case 2:
            timeout = 25000;
            break;
        }
        return timeout;
    }

    private static void applyTimeouts(HttpURLConnection conn) {
        int timeout = getTimeoutLevel();
        // The connect timeout is half the read timeout, so type 1 gives a 15000 ms connect and a
        // 30000 ms read.
        conn.setConnectTimeout(timeout / 2);
        conn.setReadTimeout(timeout);
    }

    /**
     * Replaces the stored cookies with the whole Set-Cookie list, and is skipped when
     * VisitorInfo.isNull; exceptions are swallowed so cookie trouble never fails a read.
     */
    private static void saveCookies(HttpURLConnection conn) {
        try {
            if (VisitorInfo.isNull()) {
                return;
            }
            Map<String, List<String>> headerMap = conn.getHeaderFields();
            if (headerMap != null) {
                List<String> cookies = headerMap.get("Set-Cookie");
                if (cookies != null) {
                    VisitorInfo.setCookies(cookies);
                }
            }
        } catch (Exception e) {
        }
    }

    public static String get(String api, String baseUrl) {
        String response = null;
        if (baseUrl == null) {
            baseUrl = HttpUtils.baseUrl;
        }
        String queryUrl = baseUrl + api;
        HttpURLConnection conn;
        // An api that already carries a query, such as "list?page=2", gets "&product=..." and any
        // other api gets "?product=...".
        if (api.contains("?")) {
            queryUrl += "&" + productParam;
        } else {
            queryUrl += "?" + productParam;
        }
        conn = openConnection(queryUrl);
        try {
            if (marketChannel == null) {
                marketChannel = QuarorixInApplication.getInstance().getAppId();
            }
            conn.setRequestProperty("market", marketChannel);
            conn.setRequestProperty("deviceid", DeviceUtils.getDeviceId());
            conn.setRequestMethod("GET");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With null params readResponse sends no body and calls connect() instead.
        response = readResponse(conn, null);
        return response;
    }

    /**
     * socketTimeout becomes the connect timeout and connectionTimeout the read timeout, as applied
     * in executePost.
     */
    public static String post(String api, String apiurl,
            Map<String, String> params, int socketTimeout,
            int connectionTimeout, Map<String, String> customProps) {
        return executePost(api, socketTimeout, connectionTimeout, params,
                customProps, apiurl);
    }

    private static String executePost(String api, int socketTimeout,
            int connectionTimeout, Map<String, String> params,
            Map<String, String> customProps, String apiurl) {
        if (apiurl == null) {
            apiurl = baseUrl;
        }
        String queryUrl = apiurl + api;
        HttpURLConnection conn;
        if (api.contains("?")) {
            queryUrl += "&" + productParam;
        } else {
            queryUrl += "?" + productParam;
        }
        conn = openConnection(queryUrl);

        // A negative value keeps the network-based timeout openConnection set, so passing -1 and
        // 5000 leaves the connect timeout at half the network value and sets the read timeout to
        // 5000 ms.
        if (socketTimeout >= 0) {
            conn.setConnectTimeout(socketTimeout);
        }
        if (connectionTimeout >= 0) {
            conn.setReadTimeout(connectionTimeout);
        }
        // Custom headers go on first, so a custom market, deviceid or Content-Type is replaced by
        // the fixed values set below.
        if (customProps != null) {
            Set<Map.Entry<String, String>> p = customProps.entrySet();
            for (Map.Entry<String, String> entry : p) {
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        try {
            if (marketChannel == null) {
                marketChannel = QuarorixInApplication.getInstance().getAppId();
            }
            conn.setRequestProperty("market", marketChannel);
            // Unlike get, the device id comes from the application instance rather than
            // DeviceUtils.
            conn.setRequestProperty("deviceid",
                    QuarorixInApplication.getInstance().getDeviceId());
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded; charset=utf-8");
        } catch (Exception e) {
            Log.e("HttpUtils", "error: " + e);
        }
        return readResponse(conn, params);
    }

    /**
     * Returns null when no 200 response is obtained, "" when an OutOfMemoryError occurs while
     * sending, and otherwise the body, which stays "" if reading it fails.
     */
    private static String readResponse(HttpURLConnection conn,
            Map<String, String> params) {
        
        String succeed = "";
        conn.setRequestProperty("User-Agent", buildUserAgent());
        conn.setRequestProperty(appTypeHeader, "" + QuarorixInApplication
                .getInstance().getThemeType());
        conn.setRequestProperty(sdkVersionValueHeader, platformVersion);
        conn.setRequestProperty(sdkVersionHeader, sdkVersion);
        conn.setRequestProperty("Accept-Encoding", "gzip");
        if (QuarorixInApplication.getInstance().isLoggedIn()) {
            conn.setRequestProperty(tokenHeader, VisitorInfo.getUserToken());
            int timingflag = 0;
            // checkRemote is parsed as an int; a missing or non-numeric value sends 0, and "1"
            // sends CHECKREMOTE: 1. The entry still goes into the form body too.
            if (params != null && params.containsKey("checkRemote")) {
                try {
                    timingflag = Integer.parseInt(params.get("checkRemote"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            conn.setRequestProperty(checkRemoteHeader, String.valueOf(timingflag));

        } else {
            conn.setRequestProperty(buyerIdHeader, VisitorInfo.getUserId());
        }
        // All headers, including the cookie, must be set before connect or getOutputStream,
        // because HttpURLConnection rejects request properties once connected.
        attachCookies(conn);
        InputStream inputStream = null;
        try {
            byte[] entity = null;
            // An empty map is handled like null: no body is written and connect() is used.
            if (params != null && params.size() > 0) {
                entity = encodeParams(params, "utf-8").toString().getBytes();
            }
            if (entity != null) {
                conn.setRequestProperty("Content-Length",
                        String.valueOf(entity.length));
                conn.setDoOutput(true);
                conn.getOutputStream().write(entity);
            } else {
                conn.connect();
            }

            // Only status 200 opens the input stream; any other code, other 2xx codes included,
            // ends in the null return below.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = conn.getInputStream();
            }
        } catch (Exception e) {
            conn.disconnect();
            Log.e("HttpUtils", "error = " + e);
        } catch (OutOfMemoryError e) {
            Log.e("HttpUtils", "error = " + e);
            // Nothing has been read yet, so the empty result is returned
            conn.disconnect();
            return succeed;
        }

        // A null result tells callers the request failed, as distinct from an empty body.
        if (inputStream == null) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            conn.disconnect();
            return null;
        }

        BufferedReader reader;
        try {
            // Cookies are saved only from 200 responses, since this point is reached only then.
            saveCookies(conn);
            String gzip = conn.getContentEncoding();
            // Wraps the stream when the server applies the gzip encoding that the Accept-Encoding
            // header offered.
            if (gzip != null && gzip.contains("gzip")) {
                inputStream = new GZIPInputStream(inputStream);
            }
            reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer sb = new StringBuffer();
            String s = null;
            // readLine drops line terminators, so a body "a\nb" comes back as "ab".
            while ((s = reader.readLine()) != null) {
                sb.append(s);
            }
            succeed = sb.toString();
            Log.v("HttpUtils", "succeed = " + succeed.length());

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("HttpUtils", "error = " + e);
        } catch (OutOfMemoryError e) {
            Log.e("HttpUtils", "error = " + e);
        } finally {
            // Closing the gzip wrapper also closes the stream it wraps.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        conn.disconnect();
        return succeed;
    }

    /**
     * Finds the first ";"-separated segment that starts, in any case, with NTESLOFTSI= and sends
     * it rebuilt with the current time in milliseconds put before the old value, plus fixed Domain
     * and Path attributes. Scanning stops at the first match, and no cookie header is sent when
     * none matches. For "ntesloftsi=abc; Path=/" the value becomes "NTESLOFTSI=<millis>abc".
     */
    private static void attachCookies(HttpURLConnection conn) {
        try {
            if (VisitorInfo.isNull()) {
                return;
            }
            List<String> cookies = VisitorInfo.getCookies();
            if (cookies == null || cookies.size() <= 0) {
                return;
            }
            StringBuilder sb = new StringBuilder();
            for (String s : cookies) {
                if (TextUtils.isEmpty(s)) {
                    continue;
                }
                String[] array = s.split(";");
                for (int i = 0; i < array.length; i++) {
                    String cookie = array[i];
                    if (TextUtils.isEmpty(cookie)) {
                        continue;
                    }
                    if (cookie.toUpperCase().startsWith("NTESLOFTSI=")) {
                        // Put the current time in front of the original value
                        sb.append("NTESLOFTSI=");
                        sb.append(System.currentTimeMillis());
                        // Index 11 skips the 10-character name and its "=".
                        sb.append(cookie.substring(11,
                                cookie.length()));
                        sb.append("; Domain=.api.service.example; Path=/");

                    }
                    if (!TextUtils.isEmpty(sb.toString())) {
                        break;
                    }
                }
                if (!TextUtils.isEmpty(sb.toString())) {
                    break;
                }
            }
            if (!TextUtils.isEmpty(sb.toString())) {
                conn.setRequestProperty("cookie", sb.toString());
            }
        } catch (Exception e) {

        }
    }

    /**
     * With brand name "X" the result is "X/<appName> (<brand>;<model>; Android <release>; null)
     * MOBILE".
     */
    public static String buildUserAgent() {
        QuarorixInApplication app = QuarorixInApplication.getInstance();
        return new StringBuilder(app.getBrandName()).append("/")
                .append(userAgentPrefix).append(nullString).append(") ")
                .append(networkTypeName).toString();
    }

    /**
     * Sets doInput, keep-alive and the network-based timeouts; if the URL is malformed or the open
     * fails, it prints the stack trace and returns null.
     */
    private static HttpURLConnection openConnection(String queryUrl) {
        URL url;
        HttpURLConnection conn = null;
        try {
            url = new URL(queryUrl);
            url.getHost();
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setRequestProperty("Connection", "Keep-Alive");
            applyTimeouts(conn);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("queryUrl:" + conn);
        return conn;
    }

    /**
     * Keys are appended unencoded and values URL-encoded, and the trailing "&" is removed, so {a:
     * "x y"} gives "a=x+y". An empty map makes deleteCharAt throw, which is caught, leaving an
     * empty buffer.
     */
    private static StringBuffer encodeParams(Map<String, String> vars,
            String encoding) {
        StringBuffer sb = new StringBuffer();
        try {
            Set<Map.Entry<String, String>> es = vars.entrySet();
            for (Map.Entry<String, String> entry : es) {
                sb.append(entry.getKey());
                sb.append("=");
                sb.append(URLEncoder.encode(entry.getValue(), encoding));
                sb.append("&");
            }
            sb.deleteCharAt(sb.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb;
    }
}
