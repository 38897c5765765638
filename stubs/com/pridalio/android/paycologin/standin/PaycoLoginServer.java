/*
 * Routes every request through one handler on a loopback port, which first appends the method,
 * path and raw query to requests. Authorize ties a fresh code to the client id and shows a form
 * that only resends the code and state to the redirect URI, so submitting it is the whole sign-in.
 * The token endpoint reads code and client id from the query and spends the code even when they
 * don't match. Each issued token maps to its client and to one member id derived from this
 * instance, so all sign-ins through one server share that member; later calls send the token in an
 * access_token header.
 */
package com.pridalio.android.paycologin.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the login SDK's sign-in service (login page, token endpoints, member profile, ad-ID
 * log, logout) on loopback. The login page is a plain form that sends the browser to the app's
 * redirect URI with a fresh code; codes and tokens are issued here and checked on later calls.
 * The app reaches it through the meta-data PaycoLoginConfig.SERVER_URL_META_DATA.
 */
public class PaycoLoginServer {
    private final HttpServer server;
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    /** access token -> {client id, member id} */
    private final Map<String, String[]> tokens = new ConcurrentHashMap<>();
    /** "METHOD /path?query" of each request, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private PaycoLoginServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static PaycoLoginServer start() throws IOException {
        return new PaycoLoginServer();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        requests.add(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
        Map<String, String> q = parse(query);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String accessToken = ex.getRequestHeaders().getFirst("access_token");
        try {
            JSONObject json = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            switch (path) {
                case "/oauth2.0/authorize":
                    if (q.get("client_id") == null || q.get("redirect_uri") == null) {
                        send(ex, 400, "text/plain", "client_id and redirect_uri required");
                        return;
                    }
                    String code = UUID.randomUUID().toString();
                    codes.put(code, q.get("client_id"));
                    send(ex, 200, "text/html", "<html><head><title>Login</title></head><body>"
                            + "<form method=\"get\" action=\"" + q.get("redirect_uri") + "\">"
                            + "<input type=\"hidden\" name=\"code\" value=\"" + code + "\">"
                            + "<input type=\"hidden\" name=\"state\" value=\"" + q.getOrDefault("state", "") + "\">"
                            + "<button type=\"submit\">Log in</button></form></body></html>");
                    return;
                case "/oauth2.0/token":
                    String clientId = codes.remove(String.valueOf(q.get("code")));
                    if (clientId == null || !clientId.equals(q.get("client_id"))) {
                        send(ex, 400, "application/json", "{\"error\":\"invalid_grant\"}");
                        return;
                    }
                    String token = issue(q.get("code"), clientId);
                    sendJson(ex, new JSONObject().put("state", q.get("state")).put("access_token", token)
                            .put("refresh_token", "RT-" + q.get("code")).put("expires_in", 3600)
                            .put("display_id", tokens.get(token)[1]));
                    return;
                case "/payco/member/getThirdPartyYn.json":
                    sendJson(ex, new JSONObject().put("thirdPartyYn", json.has("serviceClientId") ? "N" : null));
                    return;
                case "/payco/member/getTokenByOnetimeCode.json":
                    // Any non-empty onetimeCode is accepted; nothing checks that it was issued.
                    String onetimeCode = json.optString("onetimeCode");
                    if (onetimeCode.isEmpty()) {
                        sendJson(ex, new JSONObject().put("returnCode", "400"));
                        return;
                    }
                    String appToken = issue(onetimeCode, json.optString("targetClientId"));
                    sendJson(ex, new JSONObject().put("returnCode", "0").put("token", new JSONObject()
                            .put("accessToken", appToken).put("refreshToken", "RT-" + onetimeCode)
                            .put("expiresIn", 3600).put("displayId", tokens.get(appToken)[1])));
                    return;
                case "/payco/friends/find_member_v2.json":
                    String[] member = accessToken == null ? null : tokens.get(accessToken);
                    boolean known = member != null && member[0].equals(ex.getRequestHeaders().getFirst("client_id"));
                    sendJson(ex, !known ? envelope(false, 401, "invalid access token or client id")
                            : envelope(true, 0, "SUCCESS").put("data",
                            new JSONObject().put("member", new JSONObject().put("idNo", member[1]))));
                    return;
                case "/payco/member/exid":
                    send(ex, accessToken != null && tokens.containsKey(accessToken) ? 200 : 401, "text/plain", "");
                    return;
                case "/payco/member/logout.json":
                    boolean revoked = accessToken != null && tokens.remove(accessToken) != null;
                    sendJson(ex, envelope(revoked, revoked ? 0 : 401, revoked ? "SUCCESS" : "invalid access token"));
                    return;
                default:
                    send(ex, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    /** A token of the client for the account signed in on the login page (the page asks for no ID: one account). */
    private String issue(String code, String clientId) {
        String token = "AT-" + UUID.randomUUID();
        tokens.put(token, new String[]{clientId, "member-" + Integer.toHexString(System.identityHashCode(this))});
        return token;
    }

    private static JSONObject envelope(boolean ok, int code, String message) throws Exception {
        return new JSONObject().put("header", new JSONObject().put("isSuccessful", ok)
                .put("resultCode", code).put("resultMessage", message));
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> map = new ConcurrentHashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    private static void sendJson(HttpExchange ex, JSONObject json) throws IOException {
        send(ex, 200, "application/json", json.toString());
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
