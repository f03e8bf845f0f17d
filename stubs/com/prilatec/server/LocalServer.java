// Stand-in for the ad server and the game's web servers, which cannot be had here: a small HTTP
// server on 127.0.0.1 (JDK com.sun.net.httpserver). GET /ad/<zone> answers with <dir>/<zone>.json
// (an unknown zone answers 404); any other request is recorded and answered with
// <dir>/<path>.json when that file exists, else {"result":0}. start() points the SDK's server
// setting (ConnectionUtil.SERVER_PROPERTY) at it.
package com.prilatec.server;

import com.prilatec.sdk.ConnectionUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LocalServer {
    /** One request the server received. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final String body;

        Request(String method, String path, Map<String, String> query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + query + (body.isEmpty() ? "" : " " + body);
        }
    }

    private final HttpServer server;
    private final File dir;
    private final List<Request> requests = new ArrayList<>();

    private LocalServer(File dir) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on the given folder and points the SDK at it. */
    public static LocalServer start(File dir) throws IOException {
        LocalServer local = new LocalServer(dir);
        System.setProperty(ConnectionUtil.SERVER_PROPERTY, local.url());
        return local;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** What was received so far, in arrival order. */
    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** The logtype values of the event logs received so far. */
    public synchronized List<String> logTypes() {
        List<String> types = new ArrayList<>();
        for (Request r : requests) {
            if (r.path.equals("/log")) {
                types.add(r.query.get("logtype"));
            }
        }
        return types;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        int status = 200;
        String answer;
        if (path.startsWith("/ad/")) {
            File file = new File(dir, path.substring(4) + ".json");
            if (file.isFile()) {
                answer = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            } else {
                status = 404;
                answer = "{\"command\":\"fail\"}";
            }
        } else {
            synchronized (this) {
                requests.add(new Request(exchange.getRequestMethod(), path,
                        parse(exchange.getRequestURI().getRawQuery()), body));
            }
            File file = new File(dir, path.substring(1) + ".json");
            answer = file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                    : "{\"result\":0}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> parse(String query) {
        Map<String, String> values = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return values;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8);
    }
}
