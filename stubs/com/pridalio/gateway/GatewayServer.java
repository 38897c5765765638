// Stands for the Gamebase gateway server: a WebSocket server on loopback (port 0) that answers each
// request frame by its "product.apiId" with a reply built from the request (launching: a playable
// status and the console's IdPs guest, google and the adapters' IdPs; auth: AuthApis). Other areas register their APIs
// with on(...).
package com.pridalio.gateway;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class GatewayServer implements AutoCloseable {
    /** Answers one API: the reply's body (a JSON value or text) from the request's header and parameters. */
    public interface Api {
        Object answer(JSONObject header, JSONObject parameter) throws Exception;
    }

    /** An answer whose fields go at the top of the reply, beside its header, instead of under "body". */
    public static final class Flat {
        final JSONObject fields;

        public Flat(JSONObject fields) {
            this.fields = fields;
        }
    }

    /** A failed API: the server's result code and message, and fields for the top of the reply. */
    public static final class Failure extends Exception {
        final int code;
        final JSONObject fields;

        public Failure(int code, String message, JSONObject fields) {
            super(message);
            this.code = code;
            this.fields = fields;
        }
    }

    private final MockWebServer server = new MockWebServer();
    private final Map<String, Api> apis = new ConcurrentHashMap<>();
    private final List<JSONObject> received = new CopyOnWriteArrayList<>();
    private final List<WebSocket> sockets = new CopyOnWriteArrayList<>();
    private volatile JSONObject launchingStatus = status(200, "PLAYABLE");
    /** The auth APIs; a test bans a member through it. */
    public final AuthApis auth = new AuthApis(this);
    private final JSONObject launchingFields = new JSONObject();
    private volatile String imageNoticeType = "POPUP";
    private volatile JSONArray imageNotices = new JSONArray();

    public GatewayServer() {
        on("launching", "getLaunching", (header, parameter) ->
                encrypt(launchingInfo().put("pushAppKey", "push-" + header.getString("appId")).toString(),
                        header.getString("appId")));
        on("launching", "getLaunchingStatus", (header, parameter) -> launchingInfo());
        on("launching", "getImageNotices", (header, parameter) -> imageNotices(parameter));
        on("analytics", "setGameUserData", (header, parameter) -> new JSONObject());
        on("analytics", "traceLevelUp", (header, parameter) -> new JSONObject());
        new WebApis(this);
    }

    public void on(String product, String apiId, Api api) {
        apis.put(product + "." + apiId, api);
    }

    /**
     * The status that launching answers from now on (a playable 200 until set). A maintenance status
     * (303, 304) comes with its maintenance info, as the console sets them together, unless one was put.
     */
    public synchronized void setLaunchingStatus(int code, String message) {
        launchingStatus = status(code, message);
        if ((code == 303 || code == 304) && !launchingFields.has("maintenance")) {
            try {
                launchingFields.put("maintenance", new JSONObject().put("pageTypeCode", "DEFAULT").put("message", message)
                        .put("beginDate", Instant.now().toString()).put("endDate", Instant.now().plusSeconds(3600).toString()));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A launching info field answered from now on (e.g. marketUrl, maintenance, notice); null removes it. */
    public synchronized void putLaunchingInfo(String key, Object value) throws Exception {
        launchingFields.put(key, value);
    }

    /** The image notices shown from now on: type POPUP or ROLLING; pages with imageNoticeId, imageUrl, clickScheme, category. */
    public void setImageNotices(String type, JSONArray pages) {
        imageNoticeType = type;
        imageNotices = pages;
    }

    private JSONObject imageNotices(JSONObject parameter) throws Exception {
        JSONArray pages = new JSONArray();
        JSONArray categories = parameter.optJSONArray("categoryNames");
        for (int i = 0; i < imageNotices.length(); i++) {
            JSONObject page = imageNotices.getJSONObject(i);
            if (!parameter.optBoolean("filterCategory") || (categories != null
                    && categories.toString().contains(JSONObject.quote(page.optString("category"))))) {
                pages.put(page);
            }
        }
        return new JSONObject().put("hasImageNotice", pages.length() > 0).put("type", imageNoticeType)
                .put("pageList", pages);
    }

    /** The request frames received so far for product.apiId ({"header", "parameter"}). */
    public List<JSONObject> received(String product, String apiId) {
        List<JSONObject> requests = new ArrayList<>();
        for (JSONObject request : received) {
            JSONObject header = request.optJSONObject("header");
            if (product.equals(header.optString("productId")) && apiId.equals(header.optString("apiId"))) {
                requests.add(request);
            }
        }
        return requests;
    }

    /** Sends a server push (a frame answering no request) of pushType to every connected client. */
    public void push(String pushType, Object body) throws Exception {
        String frame = new JSONObject().put("header", new JSONObject().put("pushType", pushType))
                .put("body", body).toString();
        for (WebSocket socket : sockets) {
            socket.send(frame);
        }
    }

    /** Starts on loopback; returns the ws:// URL. */
    public String start() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (!"websocket".equalsIgnoreCase(request.getHeader("Upgrade"))) {
                    return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                            .setBody(WebApis.page(request.getRequestUrl()));
                }
                return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                    @Override
                    public void onOpen(WebSocket webSocket, okhttp3.Response response) {
                        sockets.add(webSocket);
                    }

                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        webSocket.send(reply(text));
                    }

                    @Override
                    public void onClosing(WebSocket webSocket, int code, String reason) {
                        sockets.remove(webSocket);
                        webSocket.close(code, null);
                    }
                });
            }
        });
        server.start(InetAddress.getLoopbackAddress(), 0);
        return "ws://" + server.getHostName() + ":" + server.getPort() + "/";
    }

    /** The http:// URL of the stand-in's page at path (terms, contact, community, notice). */
    public String pageUrl(String path) {
        return "http://" + server.getHostName() + ":" + server.getPort() + "/" + path;
    }

    private String reply(String text) {
        JSONObject header = new JSONObject();
        JSONObject frame = new JSONObject();
        try {
            JSONObject request = new JSONObject(text);
            JSONObject requestHeader = request.getJSONObject("header");
            received.add(request);
            header.put("transactionId", requestHeader.optString("transactionId"));
            Api api = apis.get(requestHeader.optString("productId") + "." + requestHeader.optString("apiId"));
            if (api == null) {
                header.put("isSuccessful", false).put("resultCode", -4000001).put("resultMessage", "unknown API");
            } else {
                Object answer = api.answer(requestHeader, request.optJSONObject("parameter"));
                if (answer instanceof Flat) {
                    frame = ((Flat) answer).fields;
                } else {
                    frame.put("body", answer);
                }
                header.put("isSuccessful", true).put("resultCode", 0).put("resultMessage", "SUCCESS");
            }
            return frame.put("header", header).toString();
        } catch (Failure failure) {
            try {
                header.put("isSuccessful", false).put("resultCode", failure.code).put("resultMessage", failure.getMessage());
                return (failure.fields == null ? new JSONObject() : failure.fields).put("header", header).toString();
            } catch (Exception unexpected) {
                throw new IllegalStateException(unexpected);
            }
        } catch (Exception e) {
            try {
                header.put("isSuccessful", false).put("resultCode", -5000001).put("resultMessage", e.toString());
                return new JSONObject().put("header", header).toString();
            } catch (Exception unexpected) {
                throw new IllegalStateException(unexpected);
            }
        }
    }

    private synchronized JSONObject launchingInfo() throws Exception {
        JSONObject idP = new JSONObject().put("guest", new JSONObject())
                .put("google", new JSONObject().put("clientId", "google-client-id"))
                .put("facebook", new JSONObject().put("clientId", "fb-app-id")
                        .put("additional", "{\"facebook_client_token\":\"fb-client-token\"}"))
                .put("naver", new JSONObject().put("clientId", "naver-client-id").put("clientSecret", "naver-client-secret"))
                .put("payco", new JSONObject().put("clientId", "payco-client-id").put("clientSecret", "payco-client-secret"))
                .put("ixrorio", new JSONObject().put("clientId", "ixrorio-client-id"));
        JSONObject iap = new JSONObject().put("appKey", "iap-app").put("storeIds", new JSONObject().put("GG", "1"));
        return new JSONObject(launchingFields.toString()).put("status", launchingStatus)
                .put("app", new JSONObject().put("idP", idP)).put("iap", iap);
    }

    private static JSONObject status(int code, String message) {
        try {
            return new JSONObject().put("code", code).put("message", message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the SDK's util.EncryptUtil decrypts: Base64(IV + AES/CBC of text), keyed by SHA-256(key). */
    private static String encrypt(String text, String key) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(
                MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), "AES"),
                new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] all = new byte[16 + encrypted.length];
        System.arraycopy(iv, 0, all, 0, 16);
        System.arraycopy(encrypted, 0, all, 16, encrypted.length);
        return Base64.getEncoder().encodeToString(all);
    }

    @Override
    public void close() throws Exception {
        server.shutdown();
    }
}
