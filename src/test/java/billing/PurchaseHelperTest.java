/*
 * Checks under Robolectric that PurchaseHelper converts billing-library ProductDetails, built from
 * raw JSON, into IapProductDetails, picks offer tokens and billing types, and that ErrorUtils
 * turns billing codes into messages. An EngineHost is started before and closed after each test.
 */
package billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.android.billingclient.api.ProductDetails;
import com.cynovio.android.iap.IapProductDetails;
import com.pridalio.android.gamebase.host.EngineHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;

@RunWith(RobolectricTestRunner.class)
public class PurchaseHelperTest {
    /**
     * One pricing phase; String.format fills micros, formatted price, an ISO 8601 billing period
     * and the recurrence mode.
     */
    private static final String PHASE = "{\"priceAmountMicros\":%d,\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"%s\","
            + "\"billingPeriod\":\"%s\",\"recurrenceMode\":%d,\"billingCycleCount\":1}";
    private EngineHost host;

    @Before
    public void start() {
        host = EngineHost.start();
    }

    @After
    public void stop() {
        host.close();
    }

    private static ProductDetails details(String json) throws Exception {
        // The String constructor isn't public, so reflection opens it to build details from raw
        // JSON.
        Constructor<ProductDetails> constructor = ProductDetails.class.getDeclaredConstructor(String.class);
        constructor.setAccessible(true);
        return constructor.newInstance(json);
    }

    @Test
    public void subscriptionTakesTheRecurringPhaseAndTheFreeTrial() throws Exception {
        // A free one-week phase followed by a monthly $4.99 phase; price fields must come from the
        // paid recurring phase and the trial period from the free one, with 4,990,000 micros /
        // 1,000,000 = 4.99.
        ProductDetails subscription = details("{\"productId\":\"vip\",\"type\":\"subs\",\"title\":\"VIP\",\"name\":\"VIP\","
                + "\"description\":\"Monthly\",\"subscriptionOfferDetails\":[{\"basePlanId\":\"monthly\",\"offerIdToken\":\"token-1\","
                + "\"offerTags\":[],\"pricingPhases\":[" + String.format(PHASE, 0, "Free", "P1W", 2) + ","
                + String.format(PHASE, 4_990_000, "$4.99", "P1M", 1) + "]}]}");

        IapProductDetails result = PurchaseHelper.toIapProductDetails(null, subscription);

        assertEquals("vip", result.getProductId());
        assertEquals("Monthly", result.getProductDescription());
        assertEquals(4.99f, result.getPrice(), 0.0001f);
        assertEquals(4_990_000L, result.getPriceAmountMicros());
        assertEquals("$4.99", result.getLocalizedPrice());
        assertEquals("P1M", result.getSubscriptionPeriod());
        assertEquals("P1W", result.getFreeTrialPeriod());
        assertEquals("token-1", PurchaseHelper.getOfferToken(subscription));
        // AUTO_RENEWABLE maps to the subs billing type.
        assertEquals("subs", PurchaseHelper.productTypeToBillingType("AUTO_RENEWABLE"));
    }

    @Test
    public void oneTimeProductTakesTheOneTimeOffer() throws Exception {
        ProductDetails gems = details("{\"productId\":\"gem_100\",\"type\":\"inapp\",\"title\":\"Gems\",\"name\":\"Gems\","
                + "\"description\":\"100 gems\",\"oneTimePurchaseOfferDetails\":{\"priceAmountMicros\":1990000,"
                + "\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"$1.99\",\"offerIdToken\":\"once\"}}");

        IapProductDetails result = PurchaseHelper.toIapProductDetails(null, gems);

        assertEquals("Gems", result.getProductTitle());
        assertEquals(1.99f, result.getPrice(), 0.0001f);
        assertEquals("USD", result.getPriceCurrencyCode());
        // A one-time product has no period and must give an empty string, not null.
        assertEquals("", result.getSubscriptionPeriod());
        assertEquals("once", PurchaseHelper.getOneTimeOfferToken(gems));
        assertEquals("inapp", PurchaseHelper.productTypeToBillingType("CONSUMABLE"));
        // An unsupported product type must throw rather than fall back to a default.
        assertThrows(IllegalArgumentException.class, () -> PurchaseHelper.productTypeToBillingType("BUNDLE"));
    }

    @Test
    public void errorMessagesFollowTheBillingCodes() {
        // A null or empty store message falls back to the built-in text for the code, a non-empty
        // one is used as is, and an unknown code normalizes to 9999 with a generic message.
        assertEquals("API version is not supported.", ErrorUtils.getMessage(3, null));
        assertEquals("A network error occurred during the operation.", ErrorUtils.getMessage(12, ""));
        assertEquals("Store said no.", ErrorUtils.getMessage(3, "Store said no."));
        assertEquals(9999, ErrorUtils.normalizeCode(42));
        assertEquals("Unknown error.", ErrorUtils.getMessage(42, null));
    }
}
