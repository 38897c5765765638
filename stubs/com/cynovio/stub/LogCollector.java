/*
 * Received logs are held only in memory for the life of this object, on a loopback port the system
 * picks, so only this machine can post to it.
 */
package com.cynovio.stub;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the cloud Log & Crash collector, on loopback: stores every log posted to it and
 * gives them back to the host.
 */
public class LogCollector {
    private final HttpServer server;
    private final List<String> logs = new ArrayList<>();

    private LogCollector() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String body = read(exchange.getRequestBody());
            synchronized (logs) {
                logs.add(body);
                logs.notifyAll();
            }
            byte[] answer = "{\"header\":{\"isSuccessful\":true}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    public static LogCollector start() throws IOException {
        return new LogCollector();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v2/log";
    }

    /** The logs received so far. */
    public List<JSONObject> getLogs() throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        synchronized (logs) {
            for (String log : logs) {
                result.add(new JSONObject(log));
            }
        }
        return result;
    }

    /** Waits up to timeoutMillis for a log whose field key equals value; null when none came. */
    public JSONObject await(String key, String value, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (logs) {
            while (true) {
                for (JSONObject log : getLogs()) {
                    if (value.equals(log.optString(key, null))) {
                        return log;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                logs.wait(left);
            }
        }
    }

    public void stop() {
        server.stop(0);
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
