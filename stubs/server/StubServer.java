package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the servers the app talks to, which can't be had here: the app's own server
 * (http://HOST/BASE/index.php?r=webService/ACTION on api.example, server.example, service.example,
 * shop.example, deposit.example, points.example), the short-link service (links.example), the news
 * feed hosts (newswifiapi.dftoutiao.com, www.dianjintoutiao.com), the share pages (share.example)
 * and the images and pages their answers hand out. It listens on 127.0.0.1 port 80 and answers by
 * path whatever the host; point the JVM's name lookups at it with
 * -Djdk.net.hosts.file=stubs/hosts.
 *
 * Tests: StubServer.start(), StubServer.state() (the Store: public lists of rows), StubServer.reset()
 * (reseed from stubs/server/seed.txt), StubServer.stop(). By hand: java -cp DIR server.StubServer.
 */
public class StubServer {

    private static final Store STORE = new Store();
    private static HttpServer server;
    private static ExecutorService executor;

    /**
     * The system property that holds the server on the port: each Robolectric sandbox (one a graphics
     * mode) loads its own copy of this class, and the copy that starts last takes the port over.
     */
    private static final String PORT_HOLDER = "server.StubServer.onPort";

    public static synchronized void start() {
        Object onPort = System.getProperties().get(PORT_HOLDER);
        if (server != null && onPort == server) return;
        if (onPort instanceof HttpServer) ((HttpServer) onPort).stop(0);
        stop();
        System.setProperty("java.awt.headless", "true");
        STORE.reset();
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot listen on 127.0.0.1:80", e);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", StubServer::handle);
        server.start();
        System.getProperties().put(PORT_HOLDER, server);
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
    }

    public static Store state() {
        return STORE;
    }

    public static void reset() {
        STORE.reset();
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stub server listening on 127.0.0.1:80");
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            String text = new String(body, StandardCharsets.UTF_8);
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.contains("x-www-form-urlencoded")) parseForm(text, params);
            synchronized (STORE) {
                route(ex, path, params, text);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void route(HttpExchange ex, String path, Map<String, String> params, String body) throws IOException {
        byte[] png = path.matches(".*/img/[^/]+\\.png") ? image(path) : null;
        if (path.endsWith("/index.php")) {
            String action = params.getOrDefault("r", "").replaceFirst("^webService/", "");
            STORE.calls.add(action);
            sendJson(ex, new Api(STORE, params).call(action));
        } else if (path.equals("/MakeApp/api/2")) {
            sendJson(ex, shortLink(parseJsonObject(body)));
        } else if (path.equals("/newspool/topnews")) {
            sendJson(ex, Map.of("data", STORE.news));
        } else if (path.equals("/api/news/json")) {
            sendJson(ex, Map.of("list", newsList()));
        } else if (path.startsWith("/s/") && Store.find(STORE.links, "code", path.substring(3)) != null) {
            ex.getResponseHeaders().set("Location", Store.find(STORE.links, "code", path.substring(3)).get("landingurl"));
            send(ex, 302, "text/plain", new byte[0]);
        } else if (png != null) {
            send(ex, 200, "image/png", png);
        } else if (path.matches(".*/uploads/[^/]+\\.jpg") && STORE.uploads.containsKey(baseName(path))) {
            send(ex, 200, "image/jpeg", STORE.uploads.get(baseName(path)));
        } else if (Store.find(STORE.pages, "path", path) != null) {
            Map<String, String> page = Store.find(STORE.pages, "path", path);
            String type = page.get("type").startsWith("text/") ? page.get("type") + "; charset=utf-8" : page.get("type");
            send(ex, 200, type, page.get("body").getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void sendJson(HttpExchange ex, Object answer) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static String baseName(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.substring(0, name.lastIndexOf('.'));
    }

    // ---- the short-link service, the second news host, images ----

    /** {format, channel, parent} -> the member's share link (one per parent); refused for no member. */
    private static Map<String, Object> shortLink(Map<String, String> req) {
        String parent = req.getOrDefault("parent", "");
        if (STORE.member(parent) == null) return Map.of("status", 1, "result", 1, "msg", "用户不存在");
        Map<String, String> link = Store.find(STORE.links, "parent", parent);
        if (link == null) {
            link = Store.add(STORE.links, "parent", parent, "channel", req.getOrDefault("channel", ""));
            link.put("code", Integer.toString(1295 + Integer.parseInt(link.get("id")), 36));
            link.put("landingurl", "http://share.example/invite.html?parent=" + parent);
            link.put("url", "http://share.example/s/" + link.get("code"));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", 0);
        answer.put("result", 0);
        answer.put("landingurl", link.get("landingurl"));
        answer.put("url", link.get("url"));
        return answer;
    }

    /** The news items in the second feed's shape (list[], thumb_pic, photo_pics[]). */
    private static List<Map<String, Object>> newsList() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, String> n : STORE.news) {
            Map<String, Object> item = new LinkedHashMap<>();
            for (String key : new String[]{"pk", "title", "date", "category", "author_name", "url"}) item.put(key, n.get(key));
            item.put("thumb_pic", n.get("thumbnail_pic_s"));
            item.put("thumb_pic_w", n.get("thumbnail_pic_w"));
            item.put("thumb_pic_h", n.get("thumbnail_pic_h"));
            List<String> pics = new ArrayList<>();
            if (!n.get("thumbnail_pic_s2").isEmpty()) {
                pics.add(n.get("thumbnail_pic_s"));
                pics.add(n.get("thumbnail_pic_s2"));
                pics.add(n.get("thumbnail_pic_s3"));
            }
            item.put("photo_pics", pics);
            list.add(item);
        }
        return list;
    }

    /** A solid-colour PNG for a seeded image name, or null. */
    private static byte[] image(String path) {
        Map<String, String> img = Store.find(STORE.images, "name", baseName(path));
        if (img == null) return null;
        String[] size = img.getOrDefault("size", "96x96").split("x");
        BufferedImage bi = new BufferedImage(Integer.parseInt(size[0]), Integer.parseInt(size[1]), BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(img.get("color")).getRGB();
        for (int y = 0; y < bi.getHeight(); y++) {
            for (int x = 0; x < bi.getWidth(); x++) bi.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(bi, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    // ---- JSON ----

    /** Writes maps, lists, strings, numbers, booleans and null as JSON. */
    public static String json(Object value) {
        StringBuilder sb = new StringBuilder();
        write(sb, value);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object value) {
        if (value == null) {
            sb.append("null");
        } else if (value instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                quote(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (value instanceof Collection) {
            sb.append('[');
            boolean first = true;
            for (Object item : (Collection<?>) value) {
                if (!first) sb.append(',');
                first = false;
                write(sb, item);
            }
            sb.append(']');
        } else if (value instanceof Number || value instanceof Boolean) {
            sb.append(value);
        } else {
            quote(sb, value.toString());
        }
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        sb.append('"');
    }

    private static final Pattern JSON_FIELD =
            Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))");

    /** Reads a flat JSON object of string and number fields (the short-link request). */
    static Map<String, String> parseJsonObject(String text) {
        Map<String, String> out = new LinkedHashMap<>();
        Matcher m = JSON_FIELD.matcher(text);
        while (m.find()) {
            String value = m.group(2) != null ? m.group(2).replace("\\\"", "\"").replace("\\\\", "\\") : m.group(3);
            out.put(m.group(1), value);
        }
        return out;
    }
}
