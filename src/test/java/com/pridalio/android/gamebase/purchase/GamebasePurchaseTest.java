/*
 * Exercises the purchase schemes against an IAP server and a log collector that are started once
 * per process and reached through forced URLs. Every test then starts its own EngineHost and
 * gateway and initializes as app-1 with store code GG; tests that need a user call login. Because
 * the server is shared, tests read the reservation count before acting and compare against it, and
 * they check that lists contain, or lack, the paymentSeqs they created rather than asserting whole
 * lists. The server holds two products: gem_100, consumable, and vip, auto-renewable, which the
 * console lists with itemSeq 2.
 */
package com.pridalio.android.gamebase.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cynovio.android.iap.mobill.MobillConfig;
import com.cynovio.android.logger.LoggerConfig;
import com.cynovio.stub.IapServer;
import com.cynovio.stub.LogCollector;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.host.EngineHost;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseEngine;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GamebasePurchaseTest {
    // The SDK keeps process-wide state: one IAP server (and log collector) serves every test.
    private static IapServer server;
    private EngineHost host;

    @Before
    public void start() throws Exception {
        // Runs only in the first test's start; later tests reuse the server along with its
        // products and purchases, so the products are added once.
        if (server == null) {
            server = IapServer.start();
            // The forced URLs point the billing and logger clients at these local servers.
            MobillConfig.setForcedUrl(new URL(server.getUrl()));
            LoggerConfig.setForcedUrl(LogCollector.start().getUrl());
            server.addProduct("gem_100", 1, "CONSUMABLE", "100 gems", true);
            server.addProduct("vip", 2, "AUTO_RENEWABLE", "VIP", true);
        }
        host = EngineHost.start();
        host.startGateway();
        host.requestAsync("gamebase://initialize",
                "{\"appID\":\"app-1\",\"appVersion\":\"1.0.0\",\"zoneType\":\"real\",\"storeCode\":\"GG\"}");
    }

    @After
    public void stop() {
        host.close();
    }

    /**
     * The error is JSON inside a string, so it is parsed again to reach code; a reply with no
     * gamebaseError throws instead.
     */
    private static int errorCode(JsonObject reply) {
        return JsonParser.parseString(reply.get("gamebaseError").getAsString()).getAsJsonObject().get("code").getAsInt();
    }

    /**
     * Returns the id Gamebase reports after the guest login, which tests compare with the server's
     * userKey and use when adding purchases.
     */
    private String login() {
        host.requestAsync("gamebase://login", "{\"providerName\":\"guest\"}");
        return Gamebase.getUserID();
    }

    @Test
    public void theStoreCodeIsTheConfigurationsUntilSet() {
        // Before any setStoreCode the code comes from the initialize configuration; setStoreCode
        // itself answers an empty string.
        assertEquals("GG", host.requestSync("gamebase://getStoreCode", null));
        assertEquals("", host.requestSync("gamebase://setStoreCode", "ONE"));
        assertEquals("ONE", host.requestSync("gamebase://getStoreCode", null));
        // Restores GG because the store code outlives this test in the process-wide SDK.
        host.requestSync("gamebase://setStoreCode", "GG");
    }

    @Test
    public void aPurchaseBeforeLoginIsRefused() {
        // The SDK keeps its state between tests: log in on this gateway, then out.
        login();
        host.requestAsync("gamebase://logout", null);
        // With no user logged in, the purchase is refused with code 2.
        JsonObject reply = host.requestAsync("gamebase://requestPurchaseProductId", "{\"gamebaseProductId\":\"gem_100\"}");
        assertEquals(2, errorCode(reply));
    }

    /** The paymentSeq of each purchase (or status) in a reply's list. */
    private static List<String> paymentSeqs(JsonObject reply) {
        List<String> seqs = new ArrayList<>();
        // jsonData is a JSON array serialized as a string; every element must have a paymentSeq.
        for (JsonElement purchase : JsonParser.parseString(reply.get("jsonData").getAsString()).getAsJsonArray()) {
            seqs.add(purchase.getAsJsonObject().get("paymentSeq").getAsString());
        }
        return seqs;
    }

    @Test
    public void theStoreSellsNoneOfTheItemsAtTheIapConsole() {
        login();
        // The purchasable list is empty while the console lists both products in the order they
        // were added.
        assertEquals("[]", host.requestAsync("gamebase://requestItemListPurchasable", null).get("jsonData").getAsString());
        JsonArray items = JsonParser.parseString(host.requestAsync("gamebase://requestItemListAtIAPConsole", null)
                .get("jsonData").getAsString()).getAsJsonArray();
        assertEquals(2, items.size());
        assertEquals("gem_100", items.get(0).getAsJsonObject().get("marketItemId").getAsString());
        assertEquals(2, items.get(1).getAsJsonObject().get("itemSeq").getAsInt());
    }

    @Test
    public void aPurchaseIsReservedForTheUserAndAnswersBillingsError() {
        String user = login();
        // The count is taken after the console query, so the comparison below counts only the
        // requests that follow.
        host.requestAsync("gamebase://requestItemListAtIAPConsole", null);
        int reserved = server.getReservations().size();
        // The store here can't sell item 1, so the console's query lists it as invalid.
        assertEquals(GamebaseError.INVALID_PARAMETER,
                errorCode(host.requestAsync("gamebase://requestPurchaseSeq", "{\"itemSeq\":1}")));
        // Both the plain and the payload variant reach the store, fail there with the external
        // library error and leave empty jsonData.
        JsonObject[] replies = {
                host.requestAsync("gamebase://requestPurchaseProductId", "{\"gamebaseProductId\":\"gem_100\"}"),
                host.requestAsync("gamebase://requestPurchaseProductIdWithPayload",
                        "{\"gamebaseProductId\":\"gem_100\",\"payload\":\"order-7\"}")};
        for (JsonObject reply : replies) {
            assertEquals(reply.toString(), GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR, errorCode(reply));
            assertEquals("", reply.get("jsonData").getAsString());
        }
        List<JSONObject> reservations = server.getReservations();
        // Exactly two new reservations: one per product-id request, none for the refused itemSeq
        // request.
        assertEquals(reserved + 2, reservations.size());
        // The first new reservation belongs to this user and to gem_100.
        assertEquals(user, reservations.get(reserved).optString("userKey"));
        assertEquals("gem_100", reservations.get(reserved).optString("productId"));
    }

    @Test
    public void anItemSeqTheConsoleLacksIsRefusedBeforeTheStore() {
        login();
        int reserved = server.getReservations().size();
        assertEquals(GamebaseError.INVALID_PARAMETER,
                errorCode(host.requestAsync("gamebase://requestPurchaseSeq", "{\"itemSeq\":99}")));
        // itemSeq 99 is not on the console, so the request fails with INVALID_PARAMETER and adds
        // no reservation.
        assertEquals(reserved, server.getReservations().size());
    }

    @Test
    public void aSecondPurchaseWhileOneIsInFlightIsRefused() {
        login();
        // Sends both requests straight to GamebaseEngine with handles 901 and 902, so the second
        // arrives while the first is still running.
        GamebaseEngine.requestAsync(EngineHost.message("gamebase://requestPurchaseProductId", 901, "{\"gamebaseProductId\":\"gem_100\"}", null));
        GamebaseEngine.requestAsync(EngineHost.message("gamebase://requestPurchaseProductId", 902, "{\"gamebaseProductId\":\"vip\"}", null));
        // The second is refused at once (timeout 0); the first ends later with the store's
        // failure, waited for up to 10 seconds.
        assertEquals(GamebaseError.PURCHASE_NOT_FINISHED_PREVIOUS_PURCHASING, errorCode(host.reply(902, 0)));
        assertEquals(GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR, errorCode(host.reply(901, 10_000)));
    }

    @Test
    public void unconsumedItemsAreTheUsersPaidConsumables() throws Exception {
        String user = login();
        String paid = server.addPurchase(user, "gem_100", 0).getString("paymentSeq");
        // A paid gem_100 purchase of another user must not appear in this user's unconsumed list.
        String others = server.addPurchase("someone-else", "gem_100", 0).getString("paymentSeq");
        List<String> unconsumed = paymentSeqs(host.requestAsync("gamebase://requestItemListOfNotConsumed", null));
        assertTrue(unconsumed.contains(paid));
        assertFalse(unconsumed.contains(others));
    }

    @Test
    public void activatedPurchasesAreTheUnexpiredOnes() throws Exception {
        String user = login();
        // Expiry times one day (86,400,000 ms) after and before now, so one purchase is active and
        // the other expired.
        long now = System.currentTimeMillis();
        String active = server.addPurchase(user, "vip", now + 86_400_000L).getString("paymentSeq");
        String expired = server.addPurchase(user, "vip", now - 86_400_000L).getString("paymentSeq");
        List<String> activated = paymentSeqs(host.requestAsync("gamebase://requestActivatedPurchases", null));
        assertTrue(activated.contains(active));
        assertFalse(activated.contains(expired));
    }

    @Test
    public void subscriptionStatusListsExpiredOnesOnlyWhenAsked() throws Exception {
        String user = login();
        String expired = server.addPurchase(user, "vip", System.currentTimeMillis() - 86_400_000L).getString("paymentSeq");
        JsonObject all = host.requestAsync("gamebase://requestSubscriptionsStatus", "{\"includeExpiredSubscriptions\":true}");
        assertTrue(all.toString(), paymentSeqs(all).contains(expired));
        // The expired purchase shows statusDescription EXPIRED in the raw jsonData.
        assertTrue(all.get("jsonData").getAsString().contains("\"statusDescription\":\"EXPIRED\""));
        // With the flag false the same expired purchase is left out.
        assertFalse(paymentSeqs(host.requestAsync("gamebase://requestSubscriptionsStatus",
                "{\"includeExpiredSubscriptions\":false}")).contains(expired));
    }

    @Test
    public void retryTransactionHandsBackTheUnconsumedPurchases() throws Exception {
        // A paid, unconsumed gem_100 purchase for the freshly logged-in user must come back in
        // successList, with an empty failList.
        String paid = server.addPurchase(login(), "gem_100", 0).getString("paymentSeq");
        JsonObject result = JsonParser.parseString(host.requestAsync("gamebase://requestRetryTransaction", null)
                .get("jsonData").getAsString()).getAsJsonObject();
        assertTrue(result.toString(), result.get("successList").toString().contains("\"paymentSeq\":\"" + paid + "\""));
        assertEquals(0, result.getAsJsonArray("failList").size());
    }
}
