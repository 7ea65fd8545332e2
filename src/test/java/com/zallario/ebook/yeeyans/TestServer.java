package com.zallario.ebook.yeeyans;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * The servers the code names (src/test/resources/hosts sends them to 127.0.0.1), on port 80 of
 * this machine. One for the whole run; each test sets its own answers.
 */
final class TestServer {
    private static HttpServer http;
    private static final List<String> paths = new ArrayList<>();
    /** Each request received: "path?query", then the body after a newline when there is one. */
    static final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    static synchronized void reset() throws IOException {
        if (http == null) {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            http.setExecutor(Executors.newCachedThreadPool());
            http.start();
        }
        for (String path : paths) {
            http.removeContext(path);
        }
        paths.clear();
        requests.clear();
    }

    static synchronized void handle(String path, HttpHandler handler) {
        paths.add(path);
        http.createContext(path, exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(exchange.getRequestURI() + (body.isEmpty() ? "" : "\n" + body));
            handler.handle(exchange);
        });
    }

    static void answer(String path, int code, String body) {
        handle(path, exchange -> send(exchange, code, body.getBytes(StandardCharsets.UTF_8)));
    }

    static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The form fields of a request as recorded in requests. */
    static Map<String, String> form(String request) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : request.substring(request.indexOf('\n') + 1).split("&")) {
            String[] keyValue = pair.split("=", 2);
            fields.put(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
        }
        return fields;
    }
}
