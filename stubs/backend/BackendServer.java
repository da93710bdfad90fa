// Stand-in for the app's backend (its server can't be had): a small working replacement on this machine.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTTP server on 127.0.0.1 answering the app's calls as {"code":"200","data":...} ("100" + msg on failure).
 * Routes: path -> {@link Route}; a path ending in "/" matches every path under it. Each area class (XxxRoutes)
 * registers its own. {@link ImServer} is the chat socket over the same store.
 */
public class BackendServer {
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("[; ]filename=\"([^\"]*)\"");

    private final HttpServer http;
    private final Store store = new Store();
    private final Map<String, Route> routes = new HashMap<>();

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        AccountRoutes.register(this);
        EssayRoutes.register(this);
        FileRoutes.register(this);
        PlaceRoutes.register(this);
        ProfileRoutes.register(this);
        FriendRoutes.register(this);
        GroupRoutes.register(this);
        TaskRoutes.register(this);
        PayRoutes.register(this);
        ProductRoutes.register(this);
        OrderRoutes.register(this);
    }

    /** Starts a server on the port (0 = a free one). */
    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** A route that answers {@link Req#notLoggedIn()} when the token names no user. */
    public void userRoute(String path, Route.ForUser route) {
        route(path, req -> {
            JSONObject u = req.user();
            return u == null ? Req.notLoggedIn() : route.handle(req, u);
        });
    }

    public Store store() {
        return store;
    }

    /** Forgets all data. */
    public void reset() {
        store.reset();
    }

    /** The last SMS code made for the mobile (SMS delivery is a device; the server only records it). */
    public String lastCode(String mobile) {
        synchronized (store) {
            return store.codes.get(mobile);
        }
    }

    // Data the app has no call to create:

    public void addBanner(String code, String imgpath) {
        JSONObject b = new JSONObject();
        b.put("code", code);
        b.put("imgpath", imgpath);
        store.insert("banners", b);
    }

    public void addSensitiveWord(String word) {
        JSONObject w = new JSONObject();
        w.put("word", word);
        store.insert("sensitivewords", w);
    }

    public void setAndroidVersion(String version) {
        synchronized (store) {
            store.androidVersion = version;
        }
    }

    /** A balance record (income > 0) for the user, e.g. a sale or a task reward. */
    public void addAccountRecord(long uid, String amount, String remark) {
        store.addBalanceRecord(uid, new BigDecimal(amount), remark);
    }

    private Route find(String path) {
        Route r = routes.get(path);
        if (r != null) return r;
        for (Map.Entry<String, Route> e : routes.entrySet())
            if (e.getKey().endsWith("/") && path.startsWith(e.getKey())) return e.getValue();
        return null;
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status = 200;
        Object answer;
        try {
            Req req = new Req(path, ex.getRequestHeaders().getFirst("token"), store);
            parseQuery(ex.getRequestURI().getRawQuery(), req);
            parseBody(ex, req);
            Route route = find(path);
            if (route == null) {
                status = 404;
                answer = Req.fail("no route " + path);
            } else {
                synchronized (store) {
                    answer = route.handle(req);
                }
            }
        } catch (Exception e) {
            status = 500;
            answer = Req.fail(String.valueOf(e));
        }
        byte[] out;
        if (answer instanceof byte[]) {
            out = (byte[]) answer;
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        } else {
            out = JSON.toJSONString(answer, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parseQuery(String raw, Req req) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            req.params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void parseBody(HttpExchange ex, Req req) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        if (body.length == 0) return;
        String header = ex.getRequestHeaders().getFirst("Content-Type");
        String type = header == null ? "" : header.toLowerCase();
        if (type.startsWith("multipart/")) {
            Matcher m = BOUNDARY.matcher(header);
            if (m.find()) parseMultipart(body, m.group(1), req);
            return;
        }
        String text = new String(body, StandardCharsets.UTF_8);
        if (type.contains("json") || text.trim().startsWith("{")) {
            JSONObject json = JSON.parseObject(text);
            if (json != null) req.params.putAll(json);
        } else {
            parseQuery(text, req);
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Req req) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start);
            int dataStart = indexOf(body, headEnd, start);
            if (next < 0 || dataStart < 0) break;
            String headers = new String(body, start, dataStart - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, dataStart + 4, next - 2);
            String name = attr(headers, NAME);
            if (attr(headers, FILENAME) != null) req.files.put(name, data);
            else req.params.put(name, new String(data, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    private static String attr(String headers, Pattern key) {
        Matcher m = key.matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        ImServer im = ImServer.start(args.length > 1 ? Integer.parseInt(args[1]) : 8866, server.store());
        System.out.println("backend stand-in at http://127.0.0.1:" + server.port() + ", IM stand-in at 127.0.0.1:" + im.port());
    }
}
