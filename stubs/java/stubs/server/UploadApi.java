// Stand-in for the upload host that the upload SDK sends files to: keeps the bytes and serves them.
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the object-storage upload host (http://nos.upload.example) that the upload SDK
 * sends files to: tokens handed out by the print shop and the feedback API allow one object each;
 * chunks are appended under an upload context, the finished object is kept for the run and served
 * at http://nos.upload.example/<bucket>/<object>.
 */
final class UploadApi {

    static final String HOST = "http://nos.upload.example/";

    /** token -> "bucket/object" it may write. */
    private static final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** context -> upload in progress. */
    private static final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    /** "bucket/object" -> finished upload. */
    private static final Map<String, Upload> objects = new ConcurrentHashMap<>();

    private static final class Upload {
        final String key;
        final String contentType;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        Upload(String key, String contentType) {
            this.key = key;
            this.contentType = contentType;
        }
    }

    private UploadApi() {
    }

    /** Makes a token that allows writing bucket/object once. */
    static String newToken(String bucket, String object) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, bucket + "/" + object);
        return token;
    }

    static String url(String key) {
        return HOST + key;
    }

    /** The bytes of a finished upload "bucket/object", or null. */
    static byte[] stored(String key) {
        // Finished objects are held only in this process's memory and are gone when the run ends,
        // unlike a real storage host, which keeps uploaded objects after the upload.
        Upload upload = objects.get(key);
        return upload == null ? null : upload.bytes.toByteArray();
    }

    static boolean isStored(String url) {
        return url.startsWith(HOST) && objects.containsKey(url.substring(HOST.length()));
    }

    static boolean handle(StubServer.Call call) throws IOException {
        String key = call.path.substring(1);
        if (key.indexOf('/') <= 0) {
            return false;
        }
        String context = call.param("context");
        if ("GET".equals(call.method)) {
            Upload upload = context.isEmpty() ? objects.get(key) : uploads.get(context);
            if (upload == null || !upload.key.equals(key)) {
                return false;
            }
            if (context.isEmpty()) {
                call.send(200, upload.contentType, upload.bytes.toByteArray());
            } else {
                call.json(200, progress(context, upload));
            }
            return true;
        }
        if (!"POST".equals(call.method)) {
            return false;
        }
        if (!key.equals(tokens.get(call.header("x-nos-token")))) {
            call.json(403, error("token not valid for " + key, -1));
            return true;
        }
        Upload upload;
        if (context.isEmpty()) {
            context = UUID.randomUUID().toString();
            String type = java.net.URLConnection.guessContentTypeFromName(key);
            if (type == null) {
                type = call.header("Content-Type").isEmpty() ? "application/octet-stream" : call.header("Content-Type");
            }
            upload = new Upload(key, type);
            uploads.put(context, upload);
        } else {
            upload = uploads.get(context);
            if (upload == null || !upload.key.equals(key)) {
                call.json(404, error("no upload context " + context, -1));
                return true;
            }
        }
        synchronized (upload) {
            if (call.longParam("offset", -1) != upload.bytes.size()) {
                call.json(400, error("offset must be " + upload.bytes.size(), upload.bytes.size()));
                return true;
            }
            upload.bytes.write(call.body);
            Map<String, Object> reply = progress(context, upload);
            if ("true".equals(call.param("complete"))) {
                uploads.remove(context);
                tokens.values().remove(key);
                objects.put(key, upload);
                Map<String, Object> message = new LinkedHashMap<>();
                message.put("meta", PrintApi.meta(200, ""));
                message.put("response", java.util.Collections.singletonMap("url", url(key)));
                reply.put("callbackRetMsg", Base64.getEncoder().encodeToString(
                        StubServer.GSON.toJson(message).getBytes(StandardCharsets.UTF_8)));
            }
            call.json(200, reply);
        }
        return true;
    }

    private static Map<String, Object> progress(String context, Upload upload) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("context", context);
        reply.put("offset", upload.bytes.size());
        return reply;
    }

    private static Map<String, Object> error(String message, long offset) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("error", message);
        if (offset >= 0) {
            reply.put("offset", offset);
        }
        return reply;
    }
}
