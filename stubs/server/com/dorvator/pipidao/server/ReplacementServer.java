package com.dorvator.pipidao.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Replacement of the app's own backend, written for this project (the real server cannot be had).
 * One small program on the JDK's HTTP server, bound to 127.0.0.1 at the port of the setting
 * {@code pipidao.server} (default http://127.0.0.1:8090/), the same setting the app's HttpURL.IP reads.
 * Run it alone with {@link #main}; tests call {@link #start()}, {@link #reset()} and {@link #stop()}.
 *
 * Requests: every endpoint URL is IP + name (e.g. .../getHomePage). Parameters come from the query string
 * and the url-encoded form body. A GET of a path that names a stored image (seed or upload) returns the image.
 *
 * Replies: each endpoint returns the whole reply object (use {@link #realuts} or {@link #results}); Maps and
 * Lists become JSON objects and arrays. Every reply is computed from {@link #state} and the request. Requests are
 * handled one at a time under the state's lock, so endpoints need no locking of their own.
 *
 * Each app area is a class of its own in this package whose static {@code register()} calls
 * {@code ReplacementServer.on(name, type, endpoint)} once per endpoint and type (type null = any type); its
 * endpoints read and write the shared {@link State} through {@code ReplacementServer.state}. The static block
 * below registers every area.
 */
public class ReplacementServer {

    /** One endpoint (or one type of an endpoint): request parameters in, whole reply out. */
    public interface Endpoint {
        Object handle(Map<String, String> params) throws Exception;
    }

    /** All data, shared by every area; reloaded from seed.json by {@link #reset()}. */
    public static final State state = new State();

    private static final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
    private static HttpServer server;

    static {
        AccountEndpoints.register();
        HomeEndpoints.register();
        SceneryEndpoints.register();
        ChatService.register();
        ContactsEndpoints.register();
        AroundEndpoints.register();
        MyEndpoints.register();
        GroupEndpoints.register();
    }

    /** Registers an endpoint under its name (the last segment of the URL, or "chat/..."), for one type or any. */
    public static void on(String name, String type, Endpoint endpoint) {
        endpoints.put(type == null ? name : name + "?" + type, endpoint);
    }

    public static Map<String, Object> realuts(Object value) {
        return Collections.singletonMap("realuts", value);
    }

    public static Map<String, Object> results(Object value) {
        return Collections.singletonMap("results", value);
    }

    /** Base address of the setting, ending with "/". */
    public static String base() {
        return System.getProperty("pipidao.server", "http://127.0.0.1:8090/");
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        reset();
        int port = new URL(base()).getPort();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port == -1 ? 80 : port), 0);
        server.createContext("/", ReplacementServer::serve);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Reloads the seed state, so each test starts clean. */
    public static void reset() {
        state.load();
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Replacement server listening at " + base());
    }

    private static void serve(HttpExchange exchange) throws IOException {
        int status = HttpURLConnection.HTTP_OK;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            Map<String, String> params = new HashMap<String, String>();
            parse(exchange.getRequestURI().getRawQuery(), params);
            parse(new String(readAll(exchange.getRequestBody()), "UTF-8"), params);
            synchronized (state) {
                body = state.image(path);
                if (body != null) {
                    type = body[0] == (byte) 0x89 ? "image/png" : body[0] == 'R' ? "audio/wav" : "image/jpeg";
                } else {
                    Endpoint endpoint = find(path, params.get("type"));
                    if (endpoint == null) {
                        endpoint = find(path.substring(path.lastIndexOf('/') + 1), params.get("type"));
                    }
                    if (endpoint == null) {
                        status = HttpURLConnection.HTTP_NOT_FOUND;
                        body = ("no endpoint " + path + " type " + params.get("type")).getBytes("UTF-8");
                    } else {
                        body = JSONObject.wrap(endpoint.handle(params)).toString().getBytes("UTF-8");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = HttpURLConnection.HTTP_INTERNAL_ERROR;
            body = String.valueOf(e).getBytes("UTF-8");
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Endpoint find(String name, String type) {
        Endpoint endpoint = endpoints.get(name + "?" + type);
        return endpoint != null ? endpoint : endpoints.get(name);
    }

    private static void parse(String text, Map<String, String> params) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
