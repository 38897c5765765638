package com.cynovio.stub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the launching configuration server, on loopback: answers each request with the
 * configuration (or the error) the host gave it, and keeps the requested paths.
 */
public class LaunchingServer {
    private final HttpServer server;
    private final List<String> requests = new ArrayList<>();
    private volatile String answer;

    private LaunchingServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            synchronized (requests) {
                requests.add(exchange.getRequestURI().toString());
            }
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

    /** Answers with this configuration (a JSON object). */
    public void setConfiguration(String configuration) {
        answer = "{\"header\":{\"isSuccessful\":true,\"resultCode\":0,\"resultMessage\":\"SUCCESS\"},"
                + "\"result\":" + configuration + "}";
    }

    /** Answers with a failed result. */
    public void setError(int resultCode, String resultMessage) {
        answer = "{\"header\":{\"isSuccessful\":false,\"resultCode\":" + resultCode
                + ",\"resultMessage\":\"" + resultMessage + "\"}}";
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
