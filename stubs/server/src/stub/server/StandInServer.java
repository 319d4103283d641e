// Stand-in for the app's backend (it would outgrow all its callers): a plain HTTP server on
// 127.0.0.1 that reads requests as the app encodes them (app/text/SecureRequestParams) and keeps
// what the app writes in memory. Lists that no job writes come from stubs/server/data/<action>.json.
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandInServer {
    /** The port setting: -Dqmdd.port=N or QMDD_PORT; the app's config0..2 strings name 18080. */
    public static final int DEFAULT_PORT = 18080;

    public interface Handler {
        JSONObject handle(Request request) throws Exception;
    }

    /** One request: its decoded parameters and the session its visit_id names (null: none). */
    public static class Request {
        public final Map<String, String> params = new HashMap<>();
        public Session session;
        public String base;
        /** The raw body (a file upload's bytes). */
        public byte[] body;

        public String get(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        public int getInt(String key) {
            try {
                return Integer.parseInt(get(key).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    /** A signed session: the app signs with signKey and sends signId as visit_id. */
    public static class Session {
        public final String signId;
        public final String signKey;
        public final int userId;

        Session(String signId, String signKey, int userId) {
            this.signId = signId;
            this.signKey = signKey;
            this.userId = userId;
        }
    }

    /** Files served as they are by their path (an app release's APK), put there by the handlers. */
    public static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();

    /** Serves a plain picture (a solid PNG of the given size and colour) at the path of the address. */
    static void servePng(String address, int width, int height, java.awt.Color color) throws Exception {
        servePng(address, width, height, color, null);
    }

    /** The same picture carrying a word (null: none), one line a space, in black or white, whichever reads on the colour. */
    static void servePng(String address, int width, int height, java.awt.Color color, String word) throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        String[] lines = word == null ? new String[0] : word.split(" ");
        java.awt.FontMetrics m = null;
        for (int size = height / 3; lines.length > 0 && (m == null || size > 6); size--) {
            m = g.getFontMetrics(new java.awt.Font("DejaVu Sans", java.awt.Font.BOLD, size));
            int widest = 0;
            for (String line : lines) {
                widest = Math.max(widest, m.stringWidth(line));
            }
            if (widest <= width - 4 && m.getHeight() * lines.length <= height - 4) {
                break;
            }
        }
        g.setRenderingHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING, java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(color.getRed() * 299 + color.getGreen() * 587 + color.getBlue() * 114 > 150000 ? java.awt.Color.BLACK : java.awt.Color.WHITE);
        for (int i = 0; i < lines.length; i++) {
            g.setFont(m.getFont()); // the largest size at which every line fits
            g.drawString(lines[i], (width - m.stringWidth(lines[i])) / 2, (height - m.getHeight() * lines.length) / 2 + m.getHeight() * i + m.getAscent());
        }
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        FILES.put(java.net.URI.create(address).getPath(), png.toByteArray());
    }

    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Path dataDir;
    private HttpServer http;
    private ExecutorService executor;
    private int port;

    public StandInServer(Path dataDir) {
        this.dataDir = dataDir;
        StartHandlers.register(this);
        AccountHandlers.register(this);
        SocialHandlers.register(this);
        PersonalHandlers.register(this);
        MallHandlers.register(this);
        ClubHandlers.register(this);
        EventHandlers.register(this);
        MediaHandlers.register(this);
        HomeHandlers.register(this);
        PageHandlers.register(this);
    }

    public void on(String action, Handler handler) {
        handlers.put(action, handler);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    public StandInServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.start();
        this.port = http.getAddress().getPort();
        MediaHandlers.seedShorts(this);
        return this;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
        }
    }

    /** The session whose sign id is given (the file server's addr). */
    public Session session(String signId) {
        return sessions.get(signId);
    }

    public Session newSession(int userId) {
        Session s = new Session("s" + randomHex(8), randomHex(32), userId);
        sessions.put(s.signId, s);
        return s;
    }

    /** Whether the user holds a session (is logged in somewhere). */
    public boolean hasSession(int userId) {
        return sessions.values().stream().anyMatch(session -> session.userId == userId);
    }

    public void endSessions(int userId) {
        sessions.values().removeIf(s -> s.userId == userId);
    }

    public String randomHex(int length) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < length) {
            sb.append(Integer.toHexString(random.nextInt(16)));
        }
        return sb.toString();
    }

    /** The JSON list in data/<name>.json, or null when there is none. */
    public JSONObject data(String name) throws Exception {
        Path p = dataDir.resolve(name + ".json");
        if (!Files.exists(p)) {
            return null;
        }
        return new JSONObject(new String(Files.readAllBytes(p), StandardCharsets.UTF_8).replace("{BASE}", baseUrl()));
    }

    public static JSONObject ok() throws Exception {
        return new JSONObject().put("error", 0).put("msg", "ok").put("stime", System.currentTimeMillis() / 1000);
    }

    public static JSONObject fail(int error, String msg) throws Exception {
        return new JSONObject().put("error", error).put("msg", msg).put("stime", System.currentTimeMillis() / 1000);
    }

    private void serve(HttpExchange ex) throws IOException {
        byte[] file = FILES.get(ex.getRequestURI().getPath());
        if (file != null) {
            ex.sendResponseHeaders(200, file.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(file);
            }
            return;
        }
        // A file address (its last segment names a file, as apps/x.apk) that no handler put in FILES is not held.
        String path = ex.getRequestURI().getPath();
        if (path.substring(path.lastIndexOf('/') + 1).contains(".")) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        JSONObject reply;
        try {
            Request request = read(ex);
            String action = request.get("action");
            Handler h = handlers.get(action);
            if (request.params.containsKey("visit_id") && request.session == null && request.params.containsKey("ts")) {
                reply = fail(101, "session expired");
            } else if (h != null) {
                reply = h.handle(request);
            } else {
                reply = data(action);
                if (reply == null) {
                    reply = fail(1, "unknown action " + action);
                }
            }
            // An empty list's message says so (the app shows it in the list's place).
            JSONArray rows = reply.optInt("error", 1) == 0 && "ok".equals(reply.optString("msg")) ? reply.optJSONArray("datas") : null;
            if (rows != null && rows.length() == 0) {
                reply.put("msg", "Nothing here yet");
            }
        } catch (Exception e) {
            try {
                reply = fail(1, String.valueOf(e));
            } catch (Exception never) {
                throw new IOException(never);
            }
        }
        // A streamed reply (server-sent events, as the AI proxy answers) goes out as its text, a web page (html) as HTML.
        boolean stream = reply.has("event_stream");
        boolean page = reply.has("html");
        byte[] body = (stream ? reply.optString("event_stream") : page ? reply.optString("html") : reply.toString()).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", stream ? "text/event-stream; charset=utf-8" : page ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private Request read(HttpExchange ex) throws Exception {
        Request r = new Request();
        r.base = baseUrl();
        parseQuery(ex.getRequestURI().getRawQuery(), r.params);
        // Gateway pages (a=page_switch&page=get_list in the address) are named a/page; the body may reuse "page".
        String gatewayPage = "page_switch".equals(r.params.get("a")) ? "page_switch/" + r.params.get("page") : null;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            in.transferTo(buf);
        }
        r.body = buf.toByteArray();
        // A file's bytes (the file server's octet-stream bodies) are no form fields, however they read.
        parseQuery(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).startsWith("application/octet-stream") ? null : buf.toString(StandardCharsets.UTF_8), r.params);
        // io URLs name the action in r=io_x/Action; their plain "action" is then "null".
        String route = r.params.get("r");
        if (route != null && route.contains("/")) {
            r.params.put("action", route.substring(route.indexOf('/') + 1));
        } else if ("null".equals(r.params.get("action")) || !r.params.containsKey("action")) {
            // Gateway pages (c=info&a=rule) are named c/a; plain addresses (the chat messages' im/) by their path.
            r.params.put("action", r.params.containsKey("c") ? r.params.get("c") + "/" + r.params.get("a") : ex.getRequestURI().getPath().substring(1));
        }
        r.session = sessions.get(r.get("visit_id"));
        String sealedKey = r.params.containsKey("enparams") ? "enparams" : "data";
        if (r.params.containsKey(sealedKey) && r.session != null) {
            String sealed = r.params.remove(sealedKey);
            String action = r.get("action");
            String key = r.session.signKey;
            String plain = aesDecrypt(sealed, key.substring(0, 16), key.substring(key.length() - 16));
            if (!plain.trim().startsWith("{")) {
                plain = new String(Base64.getMimeDecoder().decode(plain), StandardCharsets.UTF_8);
            }
            JSONObject json = new JSONObject(plain);
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String k = it.next();
                r.params.put(k, json.optString(k));
            }
            r.params.put("action", action);
        }
        if (gatewayPage != null) {
            r.params.put("action", gatewayPage);
        }
        return r;
    }

    /** The app writes query and form values unencoded (HttpPoster), so '+' stays '+' and only %XX is decoded. */
    private static void parseQuery(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** AES/CBC/PKCS5 with a 16-character key and IV, Base64 cipher text: the app's Base64Codec rules. */
    public static String aesEncrypt(String text, String key, String iv) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static String aesDecrypt(String text, String key, String iv) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return new String(c.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    public static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    public static void main(String[] args) throws Exception {
        String env = System.getenv("QMDD_PORT");
        int port = Integer.getInteger("qmdd.port", env == null ? DEFAULT_PORT : Integer.parseInt(env));
        StandInServer s = new StandInServer(Paths.get(System.getProperty("qmdd.data", "stubs/server/data"))).start(port);
        System.out.println("stand-in server on " + s.baseUrl());
    }
}
