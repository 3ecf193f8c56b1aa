package com.qingniu.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the scale maker's cloud, on 127.0.0.1 at a free port: AppConfig.cloudUrl points
 * the SDK at it.
 * POST /wifi/register with {"appId","mac","modelId"} records the registration and answers
 * {"code":"20000"}; GET /initfile, the licence server, refuses every request with 403.
 */
public class CloudServer {
    private final HttpServer server;
    private final List<JSONObject> registrations = new CopyOnWriteArrayList<>();

    public CloudServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/wifi/register", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                    if (body.optString("appId").isEmpty() || body.optString("mac").isEmpty()) {
                        answer(exchange, 400, "{\"code\":\"40000\"}");
                        return;
                    }
                    registrations.add(body);
                    answer(exchange, 200, "{\"code\":\"20000\"}");
                } catch (Exception e) {
                    answer(exchange, 400, "{\"code\":\"40000\"}");
                }
            }
        });
        server.createContext("/initfile", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, 403, "{\"code\":\"50000\"}");
            }
        });
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public List<JSONObject> getRegistrations() {
        return registrations;
    }

    public void stop() {
        server.stop(0);
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
