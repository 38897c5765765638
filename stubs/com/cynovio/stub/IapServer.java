/*
 * Products, reservations, purchases and the request log are held only in memory for the life of
 * this object, on a loopback port the system picks. No store or market is ever contacted, so only
 * this machine reaches it and no payment takes place anywhere.
 */
package com.cynovio.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Mobill IAP server, on loopback: answers with the products the host gave it,
 * keeps the reservations it makes, and holds the purchases a test records as paid. Nothing is paid
 * otherwise: verification fails for every reservation no test paid.
 */
public class IapServer {
    private final HttpServer server;
    private final Map<String, JSONObject> products = new LinkedHashMap<>();
    private final Map<String, JSONObject> reservations = new LinkedHashMap<>();
    private final Map<String, JSONObject> purchases = new LinkedHashMap<>();
    private final List<String> requests = new ArrayList<>();
    private long nextSeq = 1000;

    private IapServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static IapServer start() throws IOException {
        return new IapServer();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void addProduct(String productId, long productSeq, String productType, String name, boolean inUse)
            throws JSONException {
        products.put(productId, new JSONObject().put("productId", productId).put("productSeq", productSeq)
                .put("productType", productType).put("productName", name).put("usingStatus", inUse ? "USE" : "STOP"));
    }

    public synchronized List<JSONObject> getReservations() {
        return new ArrayList<>(reservations.values());
    }

    public synchronized List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    /** A test's own call: records a paid purchase of productId for userId (expiry 0: none). */
    public synchronized JSONObject addPurchase(String userId, String productId, long expiryTimeMillis) throws JSONException {
        JSONObject product = products.get(productId);
        String paymentSeq = String.valueOf(nextSeq++);
        JSONObject purchase = new JSONObject().put("paymentSeq", paymentSeq).put("userId", userId)
                .put("productId", productId).put("productSeq", product.get("productSeq"))
                .put("productType", product.get("productType")).put("marketId", "GG").put("price", 1.99)
                .put("currency", "USD").put("accessToken", UUID.randomUUID().toString())
                .put("purchaseTimeMillis", System.currentTimeMillis()).put("expiryTimeMillis", expiryTimeMillis);
        purchases.put(paymentSeq, purchase);
        return purchase;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        requests.add(exchange.getRequestMethod() + " " + uri);
        Map<String, String> query = query(uri.getRawQuery());
        String[] path = uri.getPath().substring(1).split("/");
        Object result;
        try {
            if (path[0].equals("products")) {
                result = new JSONObject().put("appSeq", 1).put("appId", query.get("appKey"))
                        .put("appUsingStatus", "USE").put("productList", new JSONArray(products.values()));
            } else if (path[0].equals("reservations")) {
                JSONObject body = new JSONObject(LogCollector.read(exchange.getRequestBody()));
                String paymentSeq = String.valueOf(nextSeq++);
                JSONObject reservation = new JSONObject().put("paymentSeq", paymentSeq)
                        .put("productId", body.getString("productId")).put("marketId", body.getString("marketId"))
                        .put("userKey", body.getString("userKey")).put("appId", query.get("appKey"))
                        .put("registerTimeMillis", System.currentTimeMillis())
                        .put("accessToken", UUID.randomUUID().toString());
                reservations.put(paymentSeq, reservation);
                result = reservation;
            } else if (path[0].equals("purchases") && path[1].equals("verify")) {
                JSONObject body = new JSONObject(LogCollector.read(exchange.getRequestBody()));
                result = purchases.get(body.optString("paymentSeq"));
                if (result == null) {
                    answer(exchange, failure(3001, "The payment is not completed."));
                    return;
                }
            } else if (path[0].equals("users")) {
                result = userList(URLDecoder.decode(path[1], "UTF-8"), path[2] + "/" + (path.length > 3 ? path[3] : ""),
                        "true".equals(query.get("includeExpired")));
            } else {
                answer(exchange, failure(404, "No such API."));
                return;
            }
            answer(exchange, new JSONObject().put("header", new JSONObject().put("isSuccessful", true)
                    .put("resultCode", 0).put("resultMessage", "SUCCESS")).put("result", result));
        } catch (JSONException e) {
            answer(exchange, "{\"header\":{\"isSuccessful\":false,\"resultCode\":400,\"resultMessage\":\"" + e.getMessage() + "\"}}");
        }
    }

    private JSONArray userList(String userId, String list, boolean includeExpired) throws JSONException {
        JSONArray answer = new JSONArray();
        long now = System.currentTimeMillis();
        for (JSONObject purchase : purchases.values()) {
            String type = purchase.getString("productType");
            boolean subscription = type.endsWith("AUTO_RENEWABLE");
            boolean expired = purchase.getLong("expiryTimeMillis") != 0 && purchase.getLong("expiryTimeMillis") < now;
            if (!purchase.getString("userId").equals(userId)) {
                continue;
            }
            if ((list.equals("purchases/consumable") && type.equals("CONSUMABLE"))
                    || (list.equals("purchases/active") && !type.equals("CONSUMABLE") && !expired)) {
                answer.put(purchase);
            } else if (list.equals("subscriptions/") && subscription && (includeExpired || !expired)) {
                answer.put(new JSONObject(purchase.toString()).put("referenceStatus", expired ? "EXPIRED" : "ACTIVE"));
            }
        }
        return answer;
    }

    private static String failure(int code, String message) {
        return "{\"header\":{\"isSuccessful\":false,\"resultCode\":" + code + ",\"resultMessage\":\"" + message + "\"}}";
    }

    private static void answer(HttpExchange exchange, Object json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return query;
    }
}
