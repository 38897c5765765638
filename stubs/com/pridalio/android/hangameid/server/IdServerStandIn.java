package com.pridalio.android.hangameid.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the ID sign-in server (accounts host, oauth2/v4) on loopback: serves the endpoint
 * config, issues authorization codes for an SNS credential (authorizeBySns) and exchanges a code
 * and its PKCE verifier for a token (S256 check).
 */
public final class IdServerStandIn {
    private static final String BASE = "/oauth2/v4/";
    private static final String[] ENDPOINTS = {"simpleLogin", "token", "authorizeBySns", "verifyMember", "withdrawal", "withdrawalComplete"};

    private final HttpServer server;
    /** Issued codes: code -> {code_challenge, snsCode, client_id}. */
    private final Map<String, String[]> codes = new ConcurrentHashMap<>();

    public IdServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(BASE + "config.json", ex -> reply(ex, 200, config()));
        server.createContext(BASE + "authorizeBySns", ex -> reply(ex, 200, authorize(query(ex.getRequestURI().getRawQuery()))));
        server.createContext(BASE + "token", ex -> token(ex, query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))));
        server.start();
    }

    public String url(String endpoint) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + BASE + endpoint;
    }

    public String configUrl() {
        return url("config.json");
    }

    public void stop() {
        server.stop(0);
    }

    private JSONObject config() {
        Map<String, String> urls = new HashMap<>();
        for (String endpoint : ENDPOINTS) urls.put(endpoint, url(endpoint));
        return json("version", "4", "url", new JSONObject(urls));
    }

    private JSONObject authorize(Map<String, String> q) {
        String clientId = q.get("client_id");
        if (clientId == null || clientId.isEmpty()) return error("invalid_client", "client_id is missing");
        if (!"code".equals(q.get("response_type"))) return error("unsupported_response_type", "response_type must be code");
        boolean hasCredential = q.get("sns_oauth_code") != null
                || (q.get("sns_client_id") != null && (q.get("sns_token") != null || q.get("sns_id_token") != null));
        if (q.get("snsCode") == null || !hasCredential) return error("invalid_request", "sns credential is missing");
        String challenge = q.get("code_challenge");
        if (challenge == null || !"S256".equals(q.get("code_challenge_method"))) return error("invalid_request", "PKCE S256 challenge is required");
        String code = UUID.randomUUID().toString();
        codes.put(code, new String[]{challenge, q.get("snsCode"), clientId});
        return json("code", code, "state", q.get("state"));
    }

    private void token(HttpExchange ex, Map<String, String> form) throws IOException {
        String[] issued = form.get("code") == null ? null : codes.remove(form.get("code"));
        String verifier = form.get("code_verifier");
        if (issued == null || verifier == null || !issued[0].equals(s256(verifier))) {
            reply(ex, 400, error("invalid_grant", "code or code_verifier is not valid"));
            return;
        }
        reply(ex, 200, json("access_token", UUID.randomUUID().toString(), "token_type", "bearer", "sns_code", issued[1]));
    }

    private static String s256(String verifier) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject error(String error, String description) {
        return json("error", error, "error_description", description);
    }

    private static JSONObject json(Object... keyValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) o.put((String) keyValues[i], keyValues[i + 1]);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void reply(HttpExchange ex, int status, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
