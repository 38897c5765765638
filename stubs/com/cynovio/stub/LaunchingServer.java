package com.cynovio.stub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the launching configuration server, on loopback: answers a request for an app key
 * (the last part of its subKey) with the configuration or error the host gave for that key, 404
 * for others, and keeps the requested URIs.
 */
public class LaunchingServer {
    private final HttpServer server;
    private final List<String> requests = new ArrayList<>();
    private final Map<String, String> answers = new ConcurrentHashMap<>();

    private LaunchingServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String uri = exchange.getRequestURI().toString();
            synchronized (requests) {
                requests.add(URLDecoder.decode(uri, "UTF-8"));
            }
            String subKey = URLDecoder.decode(uri.substring(uri.indexOf("subKey=") + 7), "UTF-8");
            String answer = answers.get(subKey.substring(subKey.lastIndexOf('.') + 1));
            byte[] body = String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    public static LaunchingServer start() throws IOException {
        return new LaunchingServer();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Answers requests for appKey with this configuration (a JSON object), or 404 when null. */
    public void setConfiguration(String appKey, String configuration) {
        if (configuration == null) {
            answers.remove(appKey);
        } else {
            answers.put(appKey, "{\"header\":{\"isSuccessful\":true,\"resultCode\":0,"
                    + "\"resultMessage\":\"SUCCESS\"},\"result\":" + configuration + "}");
        }
    }

    /** Answers requests for appKey with a failed result. */
    public void setError(String appKey, int resultCode, String resultMessage) {
        answers.put(appKey, "{\"header\":{\"isSuccessful\":false,\"resultCode\":" + resultCode
                + ",\"resultMessage\":\"" + resultMessage + "\"}}");
    }

    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
