// Stands in for the mall backend the app talks to: HTTP plumbing, request parsing and routing.
package mallserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.Headers;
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
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

/**
 * Main class. Start with {@code java mallserver.MallServer [port]} or, in-process, {@link #start(int)}.
 * Main API: {@code /mobile/index.php?act=A&op=B}; micro-shop API: {@code /wechat/index.php/Api/...};
 * images: {@code /img/<name>.png} (generated) and {@code /upload/<name>} (uploaded files).
 */
public class MallServer {

    /** A failed request: answered as {"code":400,"datas":message}. */
    public static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public Fail(String message) {
            super(message);
        }
    }

    /** An uploaded file part. */
    public static class Upload {
        public String fileName;
        public String contentType;
        public byte[] data;
    }

    /** One parsed request. */
    public static class Req {
        public final Map<String, String> params = new HashMap<String, String>();
        public final List<Upload> files = new ArrayList<Upload>();
        public String host;

        public String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        /** Absolute URL on this server for a path starting with '/'. */
        public String url(String path) {
            if (path == null || path.isEmpty() || !path.startsWith("/")) {
                return path == null ? "" : path;
            }
            return "http://" + host + path;
        }

        public Upload file() {
            return files.isEmpty() ? null : files.get(0);
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static HttpServer server;
    private static int port;
    private static final Map<String, byte[]> imageCache = new ConcurrentHashMap<String, byte[]>();

    public static void main(String[] args) {
        int p = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("mall.port", 80);
        start(p);
        System.out.println("[mall] listening on http://127.0.0.1:" + p + "/mobile/ (seed "
                + System.getProperty("mall.seed", "stubs/server/seed.json") + ")");
    }

    /** Starts the server on the port of system property mall.port (default 80). */
    public static synchronized void start() {
        start(Integer.getInteger("mall.port", 80));
    }

    /** Starts the server once, in-process, on 127.0.0.1:port, and returns. Later calls do nothing. */
    public static synchronized void start(int p) {
        if (server != null) {
            return;
        }
        try {
            Store.load(System.getProperty("mall.seed", "stubs/server/seed.json"));
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", p), 50);
            s.createContext("/", MallServer::handle);
            s.setExecutor(Executors.newFixedThreadPool(8, r -> {
                Thread t = new Thread(r, "mall-server");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
            port = p;
        } catch (IOException e) {
            throw new IllegalStateException("mall server cannot start on port " + p + ": " + e, e);
        }
    }

    /** Stops the server (state is kept until the next start loads the seed again). */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static synchronized boolean isRunning() {
        return server != null;
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            Req req = parse(ex);
            if (path.startsWith("/img/")) {
                sendImage(ex, path.substring(5));
            } else if (path.startsWith("/upload/")) {
                Upload u = Store.uploaded(path.substring(8));
                if (u == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "没有这个文件".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, u.contentType, u.data);
                }
            } else if (path.startsWith("/download/")) {
                // No package can be built here: a release file is a placeholder that no installer takes.
                send(ex, 200, "application/vnd.android.package-archive",
                        ("placeholder for " + path.substring(10)).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/mobile/index.php")) {
                String act = req.p("act");
                String op = req.p("op");
                answer(ex, req, "main " + act + "/" + op, () -> Store.call(act, op, req));
            } else if (path.startsWith("/wechat/index.php/Api/")) {
                String api = path.substring("/wechat/index.php/Api/".length());
                answer(ex, req, "wechat " + api, () -> MicroShopApi.call(api, req));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Throwable t) {
            t.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    interface Call {
        Object run();
    }

    /** Runs a call under the store lock and sends its reply: a Map envelope as JSON, a String as HTML. */
    private static void answer(HttpExchange ex, Req req, String what, Call call) throws IOException {
        Object out;
        synchronized (Store.class) {
            try {
                out = call.run();
            } catch (Fail f) {
                out = fail(f.getMessage());
            }
        }
        if (out instanceof String) {
            send(ex, 200, "text/html; charset=utf-8", ((String) out).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String json = GSON.toJson(out);
        if (Boolean.getBoolean("mall.verbose")) {
            System.out.println("[mall] " + what + " " + req.params + " -> " + json);
        }
        send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, Object> ok(Object datas) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("code", 200);
        m.put("datas", datas);
        return m;
    }

    static Map<String, Object> fail(String text) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("code", 400);
        m.put("datas", text);
        return m;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        }
    }

    // ---------------------------------------------------------------- request parsing

    private static Req parse(HttpExchange ex) throws IOException {
        Req req = new Req();
        Headers h = ex.getRequestHeaders();
        String host = h.getFirst("Host");
        req.host = host == null || host.isEmpty() ? "127.0.0.1:" + port : host;
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            parseUrlEncoded(query, req.params);
        }
        byte[] body = readAll(ex.getRequestBody());
        String type = h.getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            parseMultipart(body, type, req);
        } else if (body.length > 0) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), req.params);
        }
        return req;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseUrlEncoded(String text, Map<String, String> into) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                into.put(k, v);
            }
        }
    }

    /** multipart/form-data: text parts become params; any part with a filename is an uploaded file. */
    private static void parseMultipart(byte[] body, String contentType, Req req) {
        String boundary = null;
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase().startsWith("boundary=")) {
                boundary = piece.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) {
            return;
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            start = skipLineBreak(body, start);
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            } else if (end >= 1 && body[end - 1] == '\n') {
                end -= 1;
            }
            readPart(body, start, end, req);
            pos = next;
        }
    }

    private static void readPart(byte[] body, int start, int end, Req req) {
        int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
        int dataStart = headEnd + 4;
        if (headEnd < 0 || headEnd > end) {
            headEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
            dataStart = headEnd + 2;
            if (headEnd < 0 || headEnd > end) {
                return;
            }
        }
        String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
        String name = null;
        String fileName = null;
        String type = "application/octet-stream";
        for (String line : head.split("\r?\n")) {
            String lower = line.toLowerCase();
            if (lower.startsWith("content-disposition:")) {
                name = attribute(line, "name");
                fileName = attribute(line, "filename");
            } else if (lower.startsWith("content-type:")) {
                type = line.substring(13).trim();
            }
        }
        byte[] data = new byte[Math.max(0, end - dataStart)];
        System.arraycopy(body, dataStart, data, 0, data.length);
        if (fileName != null) {
            Upload u = new Upload();
            u.fileName = fileName;
            u.contentType = type;
            u.data = data;
            req.files.add(u);
        } else if (name != null) {
            req.params.put(name, new String(data, StandardCharsets.UTF_8));
        }
    }

    private static String attribute(String header, String attr) {
        for (String piece : header.split(";")) {
            piece = piece.trim();
            if (piece.startsWith(attr + "=")) {
                return piece.substring(attr.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int skipLineBreak(byte[] b, int i) {
        if (i < b.length && b[i] == '\r') {
            i++;
        }
        if (i < b.length && b[i] == '\n') {
            i++;
        }
        return i;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- generated images

    /** /img/NAME.png: a plain PNG in one colour chosen from the name (no fetched art). */
    private static void sendImage(HttpExchange ex, String file) throws IOException {
        String name = file.endsWith(".png") ? file.substring(0, file.length() - 4) : file;
        byte[] png = imageCache.get(name);
        if (png == null) {
            int w = name.startsWith("ad") || name.startsWith("banner") || name.startsWith("act")
                    || name.startsWith("lottery") || name.startsWith("store_bg") ? 480 : 240;
            int hgt = w == 480 ? 200 : 240;
            BufferedImage img = new BufferedImage(w, hgt, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            Color c = Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.45f, 0.9f);
            g.setColor(c);
            g.fillRect(0, 0, w, hgt);
            g.setColor(c.darker());
            g.fillRect(0, hgt * 3 / 4, w, hgt / 4);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            png = out.toByteArray();
            imageCache.put(name, png);
        }
        send(ex, 200, "image/png", png);
    }
}
