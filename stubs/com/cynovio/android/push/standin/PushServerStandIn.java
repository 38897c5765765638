/*
 * Everything this server knows lives only in memory for as long as this object does, on a loopback
 * port the system picks. Only this machine can reach it, unlike the remote service it imitates.
 */
package com.cynovio.android.push.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the push API server (and notification hub) on loopback: keeps each app key's tokens
 * and each user's tags, and records analytics events. Paths: /{push|hub}/v1/appkeys/{appKey}/tokens,
 * .../members/{userId}/tags, /analytics/v1/appkeys/{appKey}/events. Codes: 5025 token not found,
 * 40401 user not found, 40001 invalid request.
 */
public final class PushServerStandIn {
    private final HttpServer server;
    private final Map<String, JSONObject> tokens = new HashMap<>();
    private final Map<String, Set<String>> tags = new HashMap<>();
    private final List<JSONObject> events = new ArrayList<>();

    public PushServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        JSONObject body = null;
        try {
            String[] p = ex.getRequestURI().getRawPath().split("/");
            String method = ex.getRequestMethod();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject in = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            String appKey = p.length > 4 ? URLDecoder.decode(p[4], "UTF-8") : "";
            if (p.length == 6 && p[1].equals("analytics") && p[5].equals("events")) {
                events.add(in.put("appKey", appKey));
                body = ok();
            } else if (p.length == 6 && p[5].equals("tokens")) {
                body = token(method, appKey, in, q);
            } else if (p.length == 8 && p[5].equals("members") && p[7].equals("tags")) {
                body = tags(method, appKey + "/" + URLDecoder.decode(p[6], "UTF-8"), in, q);
            }
            reply(ex, body == null ? error(40400, "No such API") : body);
        } catch (JSONException e) {
            reply(ex, error(40001, "Invalid request: " + e.getMessage()));
        }
    }

    private JSONObject token(String method, String appKey, JSONObject in, Map<String, String> q) throws JSONException {
        if (method.equals("POST")) {
            String pushToken = in.optString("pushToken");
            String userId = in.optString("userId");
            if (pushToken.isEmpty() || userId.isEmpty()) {
                return error(40001, "pushToken and userId are required");
            }
            JSONObject token = new JSONObject(in.toString()).put("appKey", appKey)
                    .put("createdDateTime", "2024-01-01T00:00:00.000+09:00");
            tokens.put(appKey + "/" + pushToken, token);
            tags.putIfAbsent(appKey + "/" + userId, new LinkedHashSet<>());
            return ok().put("token", token);
        }
        JSONObject token = tokens.get(appKey + "/" + q.get("pushToken"));
        if (token == null) {
            return error(5025, "Token not found");
        }
        if (method.equals("DELETE")) {
            tokens.remove(appKey + "/" + q.get("pushToken"));
            return ok();
        }
        return ok().put("token", token);
    }

    private JSONObject tags(String method, String member, JSONObject in, Map<String, String> q) throws JSONException {
        Set<String> userTags = tags.get(member);
        if (userTags == null) {
            return error(40401, "User not found");
        }
        List<String> tagIds = new ArrayList<>();
        JSONArray array = in.optJSONArray("tagIds");
        for (int i = 0; array != null && i < array.length(); i++) {
            tagIds.add(array.getString(i));
        }
        if (q.containsKey("tagIds")) {
            tagIds.addAll(List.of(q.get("tagIds").split(",")));
        }
        if (tagIds.contains("")) {
            return error(40001, "Empty tag ID");
        }
        switch (method) {
            case "PUT":
                userTags.clear();
                // fall through
            case "POST":
                userTags.addAll(tagIds);
                break;
            case "DELETE":
                tagIds.forEach(userTags::remove);
                break;
            default:
                break;
        }
        return ok().put("tagIds", new JSONArray(userTags));
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("header", new JSONObject().put("isSuccessful", true).put("resultCode", 0)
                .put("resultMessage", "SUCCESS"));
    }

    private static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("header", new JSONObject().put("isSuccessful", false).put("resultCode", code)
                    .put("resultMessage", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    private static void reply(HttpExchange ex, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        int code = body.optJSONObject("header").optBoolean("isSuccessful") ? 200 : 400;
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
