/*
 * Runs an HTTP server on a loopback port the system picks, with one context per endpoint under
 * /oauth2/v4/; config.json lists the absolute URL of each endpoint, so a client needs only
 * configUrl. Codes come from authorizeBySns as JSON or from the simpleLogin form as a redirect,
 * each stored with its PKCE challenge, snsCode, client id and signed-in ID. The token endpoint
 * removes the code before checking it, so even a failed exchange spends the code, and it records
 * each token it issues. Only the withdrawal page looks the path's token up in that set.
 */
package com.pridalio.android.hangameid.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the ID sign-in server (accounts host, oauth2/v4) on loopback: serves the endpoint
 * config, issues authorization codes for an SNS credential (authorizeBySns) or an ID and password
 * (the simpleLogin page, which redirects to the app's callback), exchanges a code and its PKCE
 * verifier for a token (S256 check, same client id), and serves the identity verification page and the
 * withdrawal page of a token it issued.
 */
public final class IdServerStandIn {
    private static final String BASE = "/oauth2/v4/";
    private static final String[] ENDPOINTS = {"simpleLogin", "token", "authorizeBySns", "verifyMember", "withdrawal", "withdrawalComplete"};

    private final HttpServer server;
    /** Issued codes: code -> {code_challenge, snsCode, client_id, and the ID signed in (on the page, or the SNS credential's)}. */
    private final Map<String, String[]> codes = new ConcurrentHashMap<>();
    /** Issued access tokens. */
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    public IdServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(BASE + "config.json", ex -> reply(ex, 200, config()));
        server.createContext(BASE + "authorizeBySns", ex -> reply(ex, 200, authorize(query(ex.getRequestURI().getRawQuery()))));
        server.createContext(BASE + "token", ex -> token(ex, query(body(ex))));
        server.createContext(BASE + "simpleLogin", this::simpleLogin);
        server.createContext(BASE + "verifyMember/", this::verifyMember);
        server.createContext(BASE + "withdrawal/", ex -> {
            if (tokens.contains(ex.getRequestURI().getPath().substring((BASE + "withdrawal/").length()))) form(ex, "<button>Withdraw</button>", url("withdrawalComplete"));
            else page(ex, 401, "invalid_token");
        });
        server.createContext(BASE + "withdrawalComplete", ex -> page(ex, 200, "<a href=\"hid://withdraw/complete\">Close</a>"));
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
        String credential = q.getOrDefault("sns_oauth_code", q.getOrDefault("sns_token", q.get("sns_id_token")));
        codes.put(code, new String[]{challenge, q.get("snsCode"), clientId, q.get("snsCode") + ":" + credential});
        return json("code", code, "state", q.get("state"));
    }

    private void token(HttpExchange ex, Map<String, String> form) throws IOException {
        String[] issued = form.get("code") == null ? null : codes.remove(form.get("code"));
        String verifier = form.get("code_verifier");
        if (issued == null || verifier == null || !issued[0].equals(s256(verifier)) || !issued[2].equals(form.get("client_id"))) {
            reply(ex, 400, error("invalid_grant", "code, client_id or code_verifier is not valid"));
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        reply(ex, 200, json("access_token", token, "token_type", "bearer", "sns_code", issued[1],
                "user_id", issued.length > 3 ? issued[3] : null));
    }

    /** The login page: a form for ID and password; its post redirects to redirect_uri with a code and the state. */
    private void simpleLogin(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String redirect = q.get("redirect_uri");
        if (redirect == null || q.get("client_id") == null || q.get("client_id").isEmpty() || !"code".equals(q.get("response_type"))
                || q.get("code_challenge") == null || !"S256".equals(q.get("code_challenge_method"))) {
            page(ex, 400, "invalid_request");
            return;
        }
        Map<String, String> login = "POST".equals(ex.getRequestMethod()) ? query(body(ex)) : Map.of();
        // Any non-empty ID and password sign in, because the password is never checked; the ID is
        // kept as the user_id that the token endpoint later returns.
        if (login.getOrDefault("id", "").isEmpty() || login.getOrDefault("password", "").isEmpty()) {
            page(ex, 200, "<form method=\"post\" action=\"" + ex.getRequestURI() + "\"><input name=\"id\"><input name=\"password\" type=\"password\"><button>Log in</button></form>");
            return;
        }
        String code = UUID.randomUUID().toString();
        codes.put(code, new String[]{q.get("code_challenge"), "ixrorio", q.get("client_id"), login.get("id")});
        String state = q.get("state") == null ? "" : "&state=" + URLEncoder.encode(q.get("state"), StandardCharsets.UTF_8);
        redirect(ex, redirect + "?code=" + code + state);
    }

    /** The identity verification page for a token: phone number and SMS code (with the app's help); the post goes to hid://identity/verification. */
    private void verifyMember(HttpExchange ex) throws IOException {
        String token = ex.getRequestURI().getPath().substring((BASE + "verifyMember/").length());
        Map<String, String> form = "POST".equals(ex.getRequestMethod()) ? query(body(ex)) : Map.of();
        // Any non-empty phone and SMS code pass, and the token in the path is never looked up.
        if (form.getOrDefault("phone", "").isEmpty() || form.getOrDefault("smsCode", "").isEmpty()) {
            page(ex, 200, "<a href=\"hsp://getPhoneNumber?callback=setPhoneNumber\">My number</a>"
                    + "<a href=\"hsp://getPaycoSmsAuthInfo?callback=setSmsCode\">Read the SMS</a>"
                    + "<form method=\"post\"><input name=\"phone\"><input name=\"smsCode\"><button>Verify</button></form>");
            return;
        }
        redirect(ex, "hid://identity/verification?resultCode=0&resultMessage=Verified&token="
                + URLEncoder.encode(token + "." + UUID.randomUUID(), StandardCharsets.UTF_8));
    }

    /** GET shows a form with the given fields; its POST redirects to next. */
    private static void form(HttpExchange ex, String fields, String next) throws IOException {
        if ("POST".equals(ex.getRequestMethod())) redirect(ex, next);
        else page(ex, 200, "<form method=\"post\">" + fields + "</form>");
    }

    private static void redirect(HttpExchange ex, String location) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        ex.sendResponseHeaders(302, -1);
        ex.close();
    }

    private static void page(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = ("<html><head><title>ID</title></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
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
