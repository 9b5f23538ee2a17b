// Stand-in for the platform's servers (CDN config, API, sdkweb pages, ads, friend graph, feed API, GDS,
// coupon, log server, MyCard pay page, patch CDN): one plain HTTP/HTTPS server on 127.0.0.1 for the tests
// and the start runner. This file holds the server itself: TLS, the route table and the request/response helpers.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    /** Key names of the result code and message, by answer style. */
    static final int RET = 0, RESP = 1, RESULT = 2, RAW = 3;
    private static final String[][] KEYS = {{"return_code", "return_message"}, {"response_code", "response_message"}, {"resultCode", "resultMessage"}};
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static StandInServer instance;

    /** The platform state and API; tests read and set state through it. */
    public final Platform platform;
    /** Facebook's Graph API: the Facebook users a test signs in with. */
    public final Graph graph;
    /** Naver's profile API: the Naver users a test signs in with. */
    public final Naver naver;
    /** Every request received, as "METHOD scheme://host/path?query [body]". */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    final File patchDir;
    private final List<Route> routes = new ArrayList<>();
    private HttpServer http;
    private HttpsServer https;

    interface Handler {
        Object handle(Ex x) throws Exception;
    }

    private record Route(String method, Pattern pattern, boolean withHost, int style, Handler handler) {
    }

    /** A plain answer: status, content type and bytes. */
    record Resp(int status, String type, byte[] body) {
        static Resp html(String title, String body) {
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                    + title + "</h1>" + body + "</body></html>";
            return new Resp(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** An error answer: the code and message go under the route's keys, next to the extra fields. */
    static final class Fail extends RuntimeException {
        final int code;
        final JsonObject extra;

        Fail(int code, String message, JsonObject extra) {
            super(message);
            this.code = code;
            this.extra = extra == null ? new JsonObject() : extra;
        }
    }

    static Fail fail(int code, String message) {
        return new Fail(code, message, null);
    }

    static Fail fail(int code, String message, JsonObject extra) {
        return new Fail(code, message, extra);
    }

    /** A JSON array of the objects, in order. */
    static JsonArray list(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    /** Builds a JSON object from key/value pairs; null values are left out. */
    static JsonObject o(Object... kv) {
        JsonObject obj = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                obj.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
            }
        }
        return obj;
    }

    private StandInServer(File patchDir) {
        this.patchDir = patchDir;
        this.graph = new Graph(this);
        this.naver = new Naver(this);
        this.platform = new Platform(this);
        Pages.register(this);
    }

    /** Starts the server once: HTTPS on port 443 and HTTP on 80 of 127.0.0.1, or of the address standin.address gives. */
    public static synchronized StandInServer start(File patchDir) throws Exception {
        if (instance == null) {
            StandInServer server = new StandInServer(patchDir);
            server.listen();
            instance = server;
        }
        return instance;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
        }
        if (https != null) {
            https.stop(0);
        }
        synchronized (StandInServer.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    /** Sets the in_app_billing_key that init hands out (base64 X.509 public key). */
    public static void setInAppBillingKey(String key) {
        Platform.billingKey = key;
    }

    void on(String method, String regex, int style, Handler handler) {
        routes.add(new Route(method, Pattern.compile(regex), !regex.startsWith("/"), style, handler));
    }

    private void listen() throws Exception {
        InetAddress local = InetAddress.getByName(System.getProperty("standin.address", "127.0.0.1"));
        String path = System.getProperty("standin.keystore", "target/stub-server/keystore.p12");
        char[] password = System.getProperty("standin.keystore.password", "changeit").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            store.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        https = HttpsServer.create(new InetSocketAddress(local, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http = HttpServer.create(new InetSocketAddress(local, 80), 0);
        for (HttpServer server : new HttpServer[]{https, http}) {
            server.createContext("/", this::serve);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
    }

    private void serve(HttpExchange he) throws IOException {
        try {
            Ex x = new Ex(he);
            requests.add(x.method + " " + (he instanceof com.sun.net.httpserver.HttpsExchange ? "https" : "http") + "://" + x.host
                    + he.getRequestURI() + (x.body.length > 0 && x.files.isEmpty() ? " " + new String(x.body, StandardCharsets.UTF_8) : ""));
            Resp resp = new Resp(404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
            for (Route route : routes) {
                if (!route.method.equals("*") && !route.method.equals(x.method)) {
                    continue;
                }
                Matcher m = route.pattern.matcher(route.withHost ? x.host + x.path : x.path);
                if (m.matches()) {
                    x.m = m;
                    resp = run(route, x);
                    break;
                }
            }
            he.getResponseHeaders().set("Content-Type", resp.type);
            he.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
            try (OutputStream out = he.getResponseBody()) {
                out.write(resp.body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            he.sendResponseHeaders(500, -1);
        } finally {
            he.close();
        }
    }

    private static Resp run(Route route, Ex x) throws Exception {
        JsonObject out;
        try {
            Object result = route.handler.handle(x);
            if (result instanceof Resp) {
                return (Resp) result;
            }
            if (route.style == RAW) {
                return json((JsonElement) result);
            }
            out = result == null ? new JsonObject() : (JsonObject) result;
            if (!out.has(KEYS[route.style][0])) {
                out.addProperty(KEYS[route.style][0], 0);
                out.addProperty(KEYS[route.style][1], "Success");
            }
        } catch (Fail f) {
            out = f.extra;
            out.addProperty(KEYS[route.style == RAW ? RET : route.style][0], f.code);
            out.addProperty(KEYS[route.style == RAW ? RET : route.style][1], f.getMessage());
        }
        return json(out);
    }

    static Resp json(JsonElement body) {
        return json(200, body);
    }

    static Resp json(int status, JsonElement body) {
        return new Resp(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /** One request: method, host, decoded path, query, headers and the body read as JSON, form or multipart. */
    static final class Ex {
        final HttpExchange he;
        final String method, host, path;
        final byte[] body;
        final Map<String, String> query, form = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        JsonElement json;
        Matcher m;

        Ex(HttpExchange he) throws IOException {
            this.he = he;
            method = he.getRequestMethod();
            String h = he.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase();
            path = he.getRequestURI().getPath();
            query = decode(he.getRequestURI().getRawQuery());
            byte[] raw = he.getRequestBody().readAllBytes();
            body = raw.length > 0 && "gzip".equals(header("Content-Encoding"))
                    ? new GZIPInputStream(new ByteArrayInputStream(raw)).readAllBytes() : raw;
            String type = String.valueOf(header("Content-Type"));
            if (type.contains("multipart/form-data")) {
                multipart(type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"));
            } else if (type.contains("x-www-form-urlencoded")) {
                form.putAll(decode(new String(body, StandardCharsets.UTF_8)));
            } else if (body.length > 0) {
                try {
                    json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                } catch (RuntimeException notJson) {
                    json = null;
                }
            }
        }

        private static Map<String, String> decode(String raw) {
            Map<String, String> map = new HashMap<>();
            if (raw != null && !raw.isEmpty()) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            return map;
        }

        private void multipart(String boundary) {
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split(Pattern.quote("--" + boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String head = part.substring(0, split);
                String content = part.substring(split + 4).replaceFirst("\r\n$", "");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                if (!name.find()) {
                    continue;
                }
                if (head.contains("filename=")) {
                    files.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    form.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }

        String g(int group) {
            return m.group(group);
        }

        String header(String name) {
            return he.getRequestHeaders().getFirst(name);
        }

        JsonObject obj() {
            return json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        }

        /** A parameter from the JSON body, the form fields or the query, in that order ("" when absent). */
        String p(String key) {
            JsonElement e = obj().get(key);
            if (e != null && !e.isJsonNull()) {
                return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            String v = form.containsKey(key) ? form.get(key) : query.get(key);
            return v == null ? "" : v;
        }

        long n(String key) {
            try {
                return Long.parseLong(p(key).trim());
            } catch (NumberFormatException e) {
                return -1;
            }
        }
    }
}
