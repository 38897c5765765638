/*
 * Runs the in-app purchase SDK under Robolectric against a local IapServer stub and a
 * LogCollector, both started once per run and reached through forced URLs, with three products
 * seeded. Before each test the IAP SDK is initialized for iap-app on a new activity; each test
 * calls an asynchronous API and drives the main looper with await until the listener stores its
 * answer. The asserts expect the store to sell none of the products, while reservations, purchase
 * lists, subscription status and verification come from the server.
 */
package com.cynovio.android.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.ServiceZone;
import com.cynovio.android.iap.mobill.MobillClient;
import com.cynovio.android.iap.mobill.MobillConfig;
import com.cynovio.android.iap.mobill.MobillSubscriptionStatus;
import com.cynovio.android.logger.LoggerConfig;
import com.cynovio.stub.IapServer;
import com.cynovio.stub.LogCollector;
import com.pridalio.android.gamebase.host.EngineHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CynoVioIapTest {
    // The SDK keeps process-wide state: one IAP server and one collector serve every test.
    private static IapServer server;
    private static LogCollector collector;

    private EngineHost host;
    private Activity activity;

    @Before
    public void start() throws Exception {
        if (server == null) {
            server = IapServer.start();
            collector = LogCollector.start();
            MobillConfig.setForcedUrl(new URL(server.getUrl()));
            LoggerConfig.setForcedUrl(collector.getUrl());
            // old_pack is the only product added with false, and purchasing it is expected to fail
            // in unknownProductFailsAndTheFailureIsLogged.
            server.addProduct("gem_100", 1, "CONSUMABLE", "100 gems", true);
            server.addProduct("vip", 2, "AUTO_RENEWABLE", "VIP", true);
            server.addProduct("old_pack", 3, "NON_CONSUMABLE", "Old pack", false);
        }
        host = EngineHost.start();
        activity = host.activity();
        // Runs before every test with that test's new activity.
        CynoVioIap.initialize(activity, "iap-app", IapStoreCode.GOOGLE_PLAY_STORE, ServiceZone.REAL);
    }

    @After
    public void stop() {
        host.close();
    }

    /** Runs the main looper until the listener has answered. */
    private <T> T await(AtomicReference<T> answer) throws InterruptedException {
        // Polls every 10 ms for up to 20 seconds, running queued main-looper tasks through
        // host.idle so listener callbacks posted there can fire, and stops as soon as an answer is
        // set.
        for (long end = System.currentTimeMillis() + 20_000; answer.get() == null && System.currentTimeMillis() < end; ) {
            host.idle();
            Thread.sleep(10);
        }
        // A timeout fails the test here instead of returning null.
        assertNotNull("no answer", answer.get());
        return answer.get();
    }

    private static List<String> ids(List<? extends IapProduct> products) {
        List<String> ids = new ArrayList<>();
        for (IapProduct product : products) {
            ids.add(product.getId());
        }
        return ids;
    }

    @Test
    public void productsComeFromTheServerAndTheStoreCannotSellThem() throws Exception {
        AtomicReference<Object[]> answer = new AtomicReference<>();
        // The three callback arguments are packed into one array so a single AtomicReference
        // signals completion.
        CynoVioIap.queryProductDetails((result, products, invalid) -> answer.set(new Object[]{result, products, invalid}));
        Object[] response = await(answer);

        assertTrue(((IapResult) response[0]).isSuccess());
        assertTrue(((List<?>) response[1]).isEmpty());
        @SuppressWarnings("unchecked") List<IapProduct> invalid = (List<IapProduct>) response[2];
        // All three products come back invalid, in the order old_pack, gem_100, vip, keeping
        // server fields such as the title.
        assertEquals(Arrays.asList("old_pack", "gem_100", "vip"), ids(invalid));
        assertEquals("VIP", invalid.get(2).getTitle());
    }

    @Test
    public void purchaseIsReservedAndReturnsTheBillingError() throws Exception {
        // This user ID becomes the reservation's userKey.
        CynoVioSdk.setUserId("buyer");
        AtomicReference<IapResult> answer = new AtomicReference<>();
        AtomicReference<IapPurchase> purchase = new AtomicReference<>();
        // The purchase must fail with code 3 and no purchase object, yet its reservation must
        // still reach the server.
        CynoVioIap.purchase(activity, "gem_100", "payload", (result, p) -> {
            purchase.set(p);
            answer.set(result);
        });
        IapResult result = await(answer);

        assertFalse(result.isSuccess());
        // result.toString() is the failure message if the code differs.
        assertEquals(result.toString(), 3, result.getCode());
        assertNull(purchase.get());
        // Takes the last reservation, since reservations from earlier tests stay on the shared
        // stub.
        JSONObject reservation = server.getReservations().get(server.getReservations().size() - 1);
        assertEquals("gem_100", reservation.getString("productId"));
        assertEquals("buyer", reservation.getString("userKey"));
    }

    @Test
    public void unknownProductFailsAndTheFailureIsLogged() throws Exception {
        CynoVioSdk.setUserId("buyer");
        AtomicReference<IapResult> answer = new AtomicReference<>();
        CynoVioIap.purchase(activity, "old_pack", null, (result, p) -> answer.set(result));

        // Buying old_pack fails with IapResult.ERROR and sends a purchase log naming the product.
        assertEquals(IapResult.ERROR, await(answer).getCode());
        JSONObject log = collector.await("logType", "purchase", 10_000);
        assertNotNull(log);
        assertTrue(log.getString("body"), log.getString("body").contains("old_pack"));
        assertEquals("2.1.0", log.getString("iapSdkVersion"));
        assertEquals(activity.getPackageName(), log.getString("appID"));
    }

    @Test
    public void purchasesAndSubscriptionStatusComeFromTheServer() throws Exception {
        CynoVioSdk.setUserId("subscriber");
        long now = System.currentTimeMillis();
        // Seeds a consumable, two vip purchases at now plus one day and now minus one day
        // (86,400,000 ms each), and a purchase by another user that must not be returned.
        server.addPurchase("subscriber", "gem_100", 0);
        server.addPurchase("subscriber", "vip", now + 86_400_000L);
        server.addPurchase("subscriber", "vip", now - 86_400_000L);
        server.addPurchase("someone-else", "gem_100", 0);

        AtomicReference<List<IapPurchase>> consumables = new AtomicReference<>();
        CynoVioIap.queryConsumablePurchases((result, purchases) -> consumables.set(purchases));
        // Only the subscriber's own consumable comes back.
        assertEquals(1, await(consumables).size());
        assertEquals("gem_100", consumables.get().get(0).getProductId());

        AtomicReference<List<IapPurchase>> activated = new AtomicReference<>();
        CynoVioIap.queryActivatedPurchases((result, purchases) -> activated.set(purchases));
        // Only one purchase is activated, and it is the subscription.
        assertEquals(1, await(activated).size());
        assertEquals("AUTO_RENEWABLE", activated.get().get(0).getProductType());

        AtomicReference<List<MobillSubscriptionStatus>> all = new AtomicReference<>();
        // true includes lapsed subscriptions, giving ACTIVE then EXPIRED; false leaves only the
        // active one.
        CynoVioIap.querySubscriptionsStatus(true, (result, statuses) -> all.set(statuses));
        assertEquals(Arrays.asList("ACTIVE", "EXPIRED"), Arrays.asList(await(all).get(0).getSubscriptionStatus(),
                all.get().get(1).getSubscriptionStatus()));
        AtomicReference<List<MobillSubscriptionStatus>> active = new AtomicReference<>();
        CynoVioIap.querySubscriptionsStatus(false, (result, statuses) -> active.set(statuses));
        assertEquals(1, await(active).size());
    }

    @Test
    public void serverVerifiesOnlyPaidPurchases() throws Exception {
        // Calls the server directly through MobillClient, without the store.
        MobillClient mobill = new MobillClient(ServiceZone.REAL, "iap-app");
        // A reservation yields a payment sequence with no payment behind it, while addPurchase
        // seeds a paid one and returns its paymentSeq.
        String unpaid = mobill.reserve("gem_100", IapStoreCode.GOOGLE_PLAY_STORE, "buyer", null).getPaymentSequence();
        String paid = server.addPurchase("buyer", "vip", 0).getString("paymentSeq");

        // Verifying the unpaid sequence must throw with SERVER_ERROR; the paid one verifies and
        // names its product.
        IapException refused = assertThrows(IapException.class, () -> mobill.verify(unpaid, "buyer", "token", "{}", "sig"));
        assertEquals(IapResult.SERVER_ERROR, refused.getResult().getCode());
        assertEquals("vip", mobill.verify(paid, "buyer", "token", "{}", "sig").getProductId());
    }
}
