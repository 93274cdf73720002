package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for every server the app talks to, so it runs without them: one loopback HTTP server that
 * the JVM's http.proxyHost/http.proxyPort point every http:// URL at, answering by host and path.
 * news.example: pages of news from stubs/data/news.json (lastId cursor) and detail pages.
 * DSP hosts: one ad per request in the format of that provider's parser, built from the request.
 * test.ad-server.example: the zz config list (stubs/data/dsp_config.json) and the statistics and
 * confirm posts, decoded and checksum-checked. track.example: tracking pixels. apk.example: the
 * APK of a made-up app (built from stubs/data/apk), with Range. click.example: the secondary request
 * of a download ad (action 4), answered {"data":{...}} holding the query's params (clickid, dstlink).
 * Any host's /img/... path: a placeholder PNG. Every request is kept in {@link #requests} for tests to read.
 */
public class StandInServer {
    public static final int PAGE_SIZE = 10;
    private static StandInServer instance;

    /** One received request: host, path, query and, for encoded posts, the decoded text. */
    public static class Request {
        public String method, host, path, query, body;

        public String toString() {
            return method + " http://" + host + path + (query == null ? "" : "?" + query);
        }
    }

    public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    /** Status the statistics server answers with; a test may set another to see a failure. */
    public volatile String statStatus = "ok";
    /** When set, the news list answers this text instead of a page (a test may set a malformed answer). */
    public volatile String newsList;
    /** Status the config server answers with instead of the config list when a test sets one other than "ok". */
    public volatile String configStatus = "ok";
    private final HttpServer server;

    private StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server once per JVM and points the http proxy properties at it. */
    public static synchronized StandInServer start() throws IOException {
        if (instance == null) {
            instance = new StandInServer();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(instance.server.getAddress().getPort()));
        }
        return instance;
    }

    /** The requests received so far for a host (and path prefix, when given). */
    public List<Request> received(String host, String pathPrefix) {
        List<Request> found = new ArrayList<>();
        synchronized (requests) {
            for (Request r : requests) {
                if (r.host.equals(host) && (pathPrefix == null || r.path.startsWith(pathPrefix))) {
                    found.add(r);
                }
            }
        }
        return found;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Request r = new Request();
            URI uri = ex.getRequestURI();
            r.method = ex.getRequestMethod();
            r.host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            r.path = uri.getRawPath();
            r.query = uri.getRawQuery();
            byte[] in = readAll(ex.getRequestBody());
            r.body = new String(in, StandardCharsets.UTF_8);
            Map<String, String> params = parseQuery(r.query);
            params.putAll(parseQuery(r.body));
            requests.add(r);
            if (r.path.startsWith("/img/")) {
                send(ex, 200, "image/png", placeholderPng(r.path));
            } else if (r.host.equals("news.example")) {
                news(ex, r, params);
            } else if (r.host.equals("test.ad-server.example")) {
                zzServer(ex, r, params);
            } else if (r.host.equals("apk.example")) {
                apk(ex);
            } else if (r.host.equals("click.example")) {
                sendText(ex, new JSONObject().put("data", new JSONObject(params)).toString());
            } else if (r.host.equals("redirect.example")) {
                ex.getResponseHeaders().add("Location", params.get("to"));
                send(ex, 302, "text/plain", new byte[0]);
            } else if (Dsp.answers(r.host)) {
                send(ex, 200, "application/json", Dsp.answer(r, params).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void news(HttpExchange ex, Request r, Map<String, String> params) throws Exception {
        JSONArray all = new JSONArray(readData("news.json"));
        if (r.path.startsWith("/front/list") && newsList != null) {
            sendText(ex, newsList);
        } else if (r.path.startsWith("/front/list")) {
            long lastId = Long.parseLong(params.getOrDefault("lastId", "0"));
            int start = 0;
            for (int i = 0; i < all.length() && lastId != 0; i++) {
                if (all.getJSONObject(i).getLong("id") == lastId) {
                    start = i + 1;
                }
            }
            JSONArray page = new JSONArray();
            for (int i = start; i < all.length() && page.length() < PAGE_SIZE; i++) {
                page.put(all.getJSONObject(i));
            }
            sendText(ex, new JSONObject().put("news", page).toString());
        } else {
            String title = "News";
            for (int i = 0; i < all.length(); i++) {
                if (String.valueOf(all.getJSONObject(i).getLong("id")).equals(params.get("id"))) {
                    title = all.getJSONObject(i).getString("title");
                }
            }
            send(ex, 200, "text/html", ("<html><body><h1>" + title + "</h1><p>Detail page of news "
                    + params.get("id") + ".</p></body></html>").getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Config list and statistics: the data field is Base64 of the text, checkSum its CRC32. */
    private void zzServer(HttpExchange ex, Request r, Map<String, String> params) throws Exception {
        String data = params.get("data");
        if (data != null) {
            r.body = new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8);
            CRC32 crc = new CRC32();
            crc.update(r.body.getBytes(StandardCharsets.UTF_8));
            if (!String.valueOf(crc.getValue()).equals(params.get("checkSum"))) {
                sendText(ex, new JSONObject().put("status", "checksum error").toString());
                return;
            }
        }
        if (r.path.equals("/ps/getDspConfigOnline.do")) {
            sendText(ex, configStatus.equals("ok") ? readData("dsp_config.json")
                    : new JSONObject().put("status", configStatus).toString());
        } else {
            sendText(ex, new JSONObject().put("status", statStatus).toString());
        }
    }

    /** The made-up app's APK (built from stubs/data/apk by the build), served whole or from the Range start. */
    private void apk(HttpExchange ex) throws IOException {
        byte[] body = Files.readAllBytes(Paths.get("target", "standin-app.apk"));
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().add("Content-Type", "application/vnd.android.package-archive");
        if (range != null && range.startsWith("bytes=")) {
            // Only the start of a Range is read: a request for bytes=a-b is answered from a to the
            // last byte, with a Content-Range to match, where a standard HTTP server would stop at
            // b.
            int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            ex.sendResponseHeaders(206, body.length - from);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body, from, body.length - from);
            }
        } else {
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /**
     * A 640x360 PNG (100x100 for an icon, a path ending in -icon.png) in one solid colour taken from
     * the path, so different images look different.
     */
    static byte[] placeholderPng(String path) throws IOException {
        boolean icon = path.endsWith("-icon.png");
        BufferedImage image = new BufferedImage(icon ? 100 : 640, icon ? 100 : 360, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.45f, 0.85f));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static String readData(String name) throws IOException {
        return new String(Files.readAllBytes(Paths.get("stubs", "data", name)), StandardCharsets.UTF_8);
    }

    static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    private static void sendText(HttpExchange ex, String text) throws IOException {
        send(ex, 200, "application/json", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
