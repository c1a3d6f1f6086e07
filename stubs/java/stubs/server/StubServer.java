// Stand-in for the servers behind the app's fixed hosts (no such server can be had here): one
// HTTP and one HTTPS server on this machine's loopback address, routing by host.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the servers at the fixed hosts the app calls (camera and filter-store hosts, the
 * print shop's API, the upload host and the image hosts). One HTTP (80) and one HTTPS (443) server
 * on the loopback address that the hosts file (-Djdk.net.hosts.file, written by
 * build/stubs-net.sh) gives those names; requests are routed by their Host header. Data files come
 * from stubs/data (-Dstubs.data), state lives for the run.
 */
public final class StubServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static boolean started;
    private static File dataDir;

    private StubServer() {
    }

    public static void main(String[] args) {
        start();
    }

    /** Starts both servers once per class loader; a second call, or a taken address, does nothing. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        dataDir = new File(System.getProperty("stubs.data", "stubs/data"));
        try {
            InetAddress address = InetAddress.getByName("api.service.example");
            if (!address.isLoopbackAddress()) {
                throw new IOException("api.service.example is not a loopback address: " + address);
            }
            HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 50);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            for (HttpServer server : new HttpServer[] {http, https}) {
                server.createContext("/", StubServer::handle);
                server.setExecutor(Executors.newCachedThreadPool());
                server.start();
            }
            System.out.println("stub server on " + address.getHostAddress() + ":80,443, data " + dataDir);
        } catch (BindException e) {
            System.out.println("stub server: address in use, served by another run: " + e.getMessage());
        } catch (Exception | LinkageError e) {
            System.out.println("stub server not started (is -Djdk.net.hosts.file set?): " + e);
        }
    }

    private static SSLContext sslContext() throws Exception {
        File dir = new File(System.getProperty("stubs.net", "target/stubs-net"));
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "server.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        // sets up the JDK's TLS classes now, before a test sandbox puts its own security provider
        // first (their static set-up fails with that one)
        context.createSSLEngine();
        return context;
    }

    private static void handle(HttpExchange exchange) {
        try {
            Call call = new Call(exchange);
            boolean done;
            switch (call.host) {
            case "api.service.example":
                done = PrintApi.handle(call);
                break;
            case "nos.upload.example":
                done = UploadApi.handle(call);
                break;
            case "img.stubs.example":
                done = serveImage(call);
                break;
            case "imgsize.ph.imagehost.example":
                done = resizeImage(call);
                break;
            default:
                done = CameraApi.handle(call);
            }
            if (!done) {
                call.send(404, "text/plain", ("no endpoint " + call.host + call.path).getBytes());
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    static File dataFile(String name) {
        return new File(dataDir, name);
    }

    static JsonElement readJson(String name) {
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(dataFile(name)),
                StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in);
        } catch (IOException e) {
            throw new IllegalStateException("stub data " + name, e);
        }
    }

    /** The bytes behind a URL this server serves itself (data images, uploads), or null. */
    static byte[] localBytes(String url) throws IOException {
        URI uri = URI.create(url.replace(" ", "%20"));
        String path = uri.getPath();
        if ("img.stubs.example".equals(uri.getHost())) {
            File f = dataFile("images" + path);
            return f.isFile() && !path.contains("..") ? Files.readAllBytes(f.toPath()) : null;
        }
        if ("nos.upload.example".equals(uri.getHost())) {
            return UploadApi.stored(path.substring(1));
        }
        return null;
    }

    /** GET http://img.stubs.example/<name>: the images of the data files. */
    private static boolean serveImage(Call call) throws IOException {
        byte[] bytes = localBytes("http://img.stubs.example" + call.path);
        if (bytes == null) {
            return false;
        }
        call.send(200, "image/png", bytes);
        return true;
    }

    private static final Pattern SIZED = Pattern.compile("^(.*)_(\\d+)x(-?\\d+)x([01])x(\\d+)\\.jpg$");

    /**
     * The image proxy: ?[enlarge=true&][croptype=1&]imgurl=<url>_<w>x<h>x<0|1>x<quality>.jpg gives
     * the image at <url> scaled into w x h (h -1: keep the aspect ratio; no enlarging unless asked),
     * cropped to fill when croptype=1, as JPEG at that quality; an image with transparency (such
     * as a phone-case picture, transparent where the print shows) keeps it and comes back as PNG.
     */
    private static boolean resizeImage(Call call) throws IOException {
        String query = call.exchange.getRequestURI().getRawQuery();
        int at = query == null ? -1 : query.indexOf("imgurl=");
        if (at < 0) {
            return false;
        }
        Matcher m = SIZED.matcher(URLDecoder.decode(query.substring(at + 7), "UTF-8"));
        if (!m.matches()) {
            return false;
        }
        byte[] source = localBytes(m.group(1));
        BufferedImage image = source == null ? null : ImageIO.read(new ByteArrayInputStream(source));
        if (image == null) {
            return false;
        }
        boolean enlarge = query.contains("enlarge=true") || "1".equals(m.group(4));
        boolean crop = query.contains("croptype=1");
        int w = Integer.parseInt(m.group(2));
        int h = Integer.parseInt(m.group(3));
        double sx = (double) w / image.getWidth();
        double sy = h <= 0 ? sx : (double) h / image.getHeight();
        double scale = crop ? Math.max(sx, sy) : Math.min(sx, sy);
        if (!enlarge) {
            scale = Math.min(scale, 1);
        }
        int outW = Math.max(1, (int) Math.round(image.getWidth() * scale));
        int outH = Math.max(1, (int) Math.round(image.getHeight() * scale));
        int boxW = crop && h > 0 ? Math.min(outW, w) : outW;
        int boxH = crop && h > 0 ? Math.min(outH, h) : outH;
        boolean alpha = image.getColorModel().hasAlpha();
        BufferedImage out = new BufferedImage(boxW, boxH, alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, (boxW - outW) / 2, (boxH - outH) / 2, outW, outH, null);
        g.dispose();
        if (alpha) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(out, "png", png);
            call.send(200, "image/png", png.toByteArray());
            return true;
        }
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionQuality(Math.min(100, Integer.parseInt(m.group(5))) / 100f);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (MemoryCacheImageOutputStream stream = new MemoryCacheImageOutputStream(bytes)) {
            writer.setOutput(stream);
            writer.write(null, new IIOImage(out, null, null), param);
        }
        writer.dispose();
        call.send(200, "image/jpeg", bytes.toByteArray());
        return true;
    }

    /** One request: host, path, query and form parameters, body; and the ways to answer it. */
    static final class Call {
        final HttpExchange exchange;
        final String method;
        final String host;
        final String path;
        final byte[] body;
        private final Map<String, String> params = new HashMap<>();

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            String h = exchange.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase();
            path = exchange.getRequestURI().getPath();
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            parse(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            // the upload host takes file bytes, whatever type the client gives them
            if (type != null && type.startsWith("application/x-www-form-urlencoded")
                    && !host.equals("nos.upload.example")) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parse(String encoded) throws IOException {
            if (encoded == null) {
                return;
            }
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                if (pair.isEmpty()) {
                    continue;
                }
                try {
                    String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                    params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IllegalArgumentException e) {
                    // not form data after all (e.g. file bytes sent with the form type)
                    return;
                }
            }
        }

        /** A query or form parameter, or "" when absent. */
        String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        long longParam(String name, long fallback) {
            try {
                return Long.parseLong(param(name).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        String header(String name) {
            String value = exchange.getRequestHeaders().getFirst(name);
            return value == null ? "" : value;
        }

        void json(int status, Object reply) throws IOException {
            send(status, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        }

        void send(int status, String type, byte[] bytes) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        }
    }
}
