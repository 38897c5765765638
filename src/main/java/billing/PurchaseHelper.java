/*
 * Converts billing library product and purchase objects into the SDK's own types and answers small
 * questions about them. A ProductDetails with a non-empty subscription offer list is treated as a
 * subscription: hasSubscriptionOffers picks that branch for toIapProductDetails, countBasePlans,
 * getOfferToken and getPriceAmountMicros. The pricing and token methods read only the first offer.
 * Purchase helpers read state, product IDs and the account profile id, and report bad input as
 * IapException or unchecked exceptions. All methods are static and keep no state.
 */
package billing;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.google.ObfuscatedProfile;
import com.cynovio.android.iap.util.IapHelper;
import com.cynovio.android.util.TextUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

public class PurchaseHelper {
    /**
     * Maps the SDK product type names to the billing library's "subs" or "inapp" type strings. Any
     * other name throws IllegalArgumentException, and a null name throws NullPointerException from
     * the string switch.
     */
    public static String productTypeToBillingType(String productType) {
        switch (productType) {
            case "AUTO_RENEWABLE":
            case "CONSUMABLE_AUTO_RENEWABLE":
                return "subs";
            case "CONSUMABLE":
            case "NON_RENEWABLE":
            case "NON_CONSUMABLE":
                return "inapp";
            default:
                throw new IllegalArgumentException("Unsupported product type(" + productType + ").");
        }
    }

    /**
     * True only when the offers span at least two distinct base plan IDs; several offers on one
     * base plan still count as one.
     */
    public static boolean hasMultipleBasePlans(ProductDetails productDetails) {
        int uniqueBasePlanIds = countBasePlans(productDetails);

        return uniqueBasePlanIds > 1;
    }

    /**
     * Compares case-insensitively, so "PROMO" and "promo" both match; a null purchase type gives
     * false.
     */
    public static boolean isPromo(IapPurchase purchase) {
        return "Promo".equalsIgnoreCase(purchase.getPurchaseType());
    }

    public static boolean isPendingState(Purchase purchase) {
        return purchase.getPurchaseState() == Purchase.PurchaseState.PENDING;
    }

    public static boolean isPurchased(Purchase purchase) {
        return purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
    }

    /**
     * Both conditions must hold: the purchase is in PURCHASED state and TextUtil.isEmpty reports
     * its order ID as empty.
     */
    public static boolean isPurchasedWithoutOrderId(Purchase purchase) {
        return TextUtil.isEmpty(purchase.getOrderId()) && isPurchased(purchase);
    }

    /**
     * Copies the ID, title and description, then fills pricing either from the first subscription
     * offer or from the one-time offer, as hasSubscriptionOffers decides.
     */
    public static IapProductDetails toIapProductDetails(IapProduct iapProduct, ProductDetails productDetails) {
        final IapProductDetails.Builder builder = new IapProductDetails.Builder(iapProduct)
                .setProductId(productDetails.getProductId())
                .setProductTitle(productDetails.getTitle())
                .setProductDescription(productDetails.getDescription());

        if (hasSubscriptionOffers(productDetails)) {
            applySubscriptionDetails(productDetails.getSubscriptionOfferDetails(), builder);
        } else {
            applyOneTimeDetails(productDetails, builder);
        }

        return builder.build();
    }

    /**
     * Returns 0 for products without subscription offers. Otherwise it collects every offer's base
     * plan ID and counts the distinct values, so plan IDs a, a, b give 2.
     */
    public static int countBasePlans(ProductDetails productDetails) {
        if (!hasSubscriptionOffers(productDetails)) {
            return 0;
        }
        final List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
        final List<String> basePlanIds = new ArrayList<>();
        for (ProductDetails.SubscriptionOfferDetails offerDetails : offers) {
            final String basePlanId = offerDetails.getBasePlanId();
            basePlanIds.add(basePlanId);
        }

        final Set<String> uniqueBasePlanIds = new HashSet<>(basePlanIds);
        return uniqueBasePlanIds.size();
    }

    private static void applySubscriptionDetails(List<ProductDetails.SubscriptionOfferDetails> offers,
                                                 IapProductDetails.Builder builder) {

        // Only the first offer is used. The only caller reaches this point after
        // hasSubscriptionOffers has confirmed the list is non-empty, so get(0) does not fail.
        ProductDetails.SubscriptionOfferDetails selected = offers.get(0);
        ProductDetails.PricingPhase recurringPhase = null;
        String freePeriod = null;

        // A later match overwrites an earlier one, so the last infinitely recurring phase and the
        // last zero-priced non-recurring phase are kept. For phases [P1W at 0 micros, P1M at
        // 4990000 micros recurring infinitely], the price comes from P1M and the free trial period
        // is P1W.
        for (ProductDetails.PricingPhase phase : selected.getPricingPhases().getPricingPhaseList()) {
            if (phase.getRecurrenceMode() == ProductDetails.RecurrenceMode.INFINITE_RECURRING) {
                recurringPhase = phase;
            } else if (phase.getPriceAmountMicros() == 0L) {
                freePeriod = phase.getBillingPeriod();
            }
        }

        // Fall back to the last pricing phase when none recurs infinitely
        if (recurringPhase == null && !selected.getPricingPhases().getPricingPhaseList().isEmpty()) {
            int count = selected.getPricingPhases().getPricingPhaseList().size();
            recurringPhase = selected.getPricingPhases().getPricingPhaseList().get(count - 1);
        }

        // With an empty phase list nothing is priced here, and only the free trial period is set
        // below.
        if (recurringPhase != null) {
            builder.setPrice(IapHelper.priceFloatValueOfMicros(recurringPhase.getPriceAmountMicros()))
                    .setPriceAmountMicros(recurringPhase.getPriceAmountMicros())
                    .setPriceCurrencyCode(recurringPhase.getPriceCurrencyCode())
                    .setLocalizedPrice(recurringPhase.getFormattedPrice())
                    .setSubscriptionPeriod(recurringPhase.getBillingPeriod());
        }

        // An empty string rather than null marks the absence of a free trial.
        builder.setFreeTrialPeriod(freePeriod == null ? "" : freePeriod);
    }

    private static void applyOneTimeDetails(ProductDetails details, IapProductDetails.Builder builder) {
        ProductDetails.OneTimePurchaseOfferDetails oneTime = details.getOneTimePurchaseOfferDetails();

        // When the product has neither subscription offers nor one-time offer details, the builder
        // keeps only the ID, title and description.
        if (oneTime != null) {
            builder.setPrice(IapHelper.priceFloatValueOfMicros(oneTime.getPriceAmountMicros()))
                    .setPriceAmountMicros(oneTime.getPriceAmountMicros())
                    .setPriceCurrencyCode(oneTime.getPriceCurrencyCode())
                    .setLocalizedPrice(oneTime.getFormattedPrice())
                    .setSubscriptionPeriod("")
                    .setFreeTrialPeriod("");
        }
    }

    // The obfuscated profile id is parsed as a JSON payload
    public static String getUserIdFromProfile(Purchase purchase) throws IapException {
        AccountIdentifiers accountId = purchase.getAccountIdentifiers();

        if (accountId == null) {
            throw IapExceptions.newError("AccountIdentifiers is null");
        }

        String obfuscatedProfileId = accountId.getObfuscatedProfileId();

        if (obfuscatedProfileId == null) {
            throw IapExceptions.newError("ObfuscatedProfileId is null");
        }

        ObfuscatedProfile profile;

        try {
            profile = ObfuscatedProfile.fromJson(obfuscatedProfileId);
        } catch (JSONException | IllegalArgumentException e) {
            throw IapExceptions.newJsonParsingError(e);
        }

        return profile.getUserId();
    }

    public static String getOfferToken(ProductDetails productDetails) {
        // Unlike getOneTimeOfferToken, a product without subscription offers is an error here
        // rather than a null result, and the token always comes from the first offer.
        if (!hasSubscriptionOffers(productDetails)) {
            throw new IllegalStateException("SubscriptionOfferDetails is missing for product: " + productDetails.getProductId());
        }

        final ProductDetails.SubscriptionOfferDetails offerDetails = productDetails.getSubscriptionOfferDetails().get(0);

        return offerDetails.getOfferToken();
    }

    public static String getOneTimeOfferToken(ProductDetails productDetails) {
        ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
        // Returns null when the product has no one-time offer details.
        return oneTimePurchaseOfferDetails != null ? oneTimePurchaseOfferDetails.getOfferToken() : null;
    }

    public static long getPriceAmountMicros(ProductDetails productDetails) {
        if (hasSubscriptionOffers(productDetails)) {
            // Takes the first phase with a positive price from the first offer, which can differ
            // from the recurring price that toIapProductDetails reports. For example, phases [0,
            // 990000, 4990000] give 990000. Phases that are all free fall through to 0.
            List<ProductDetails.PricingPhase> pricingPhaseList =
                    productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList();
            for (ProductDetails.PricingPhase p : pricingPhaseList) {
                if (p.getPriceAmountMicros() > 0L) {
                    return p.getPriceAmountMicros();
                }
            }
        } else {
            ProductDetails.OneTimePurchaseOfferDetails oneTime = productDetails.getOneTimePurchaseOfferDetails();
            if (oneTime != null) {
                return oneTime.getPriceAmountMicros();
            }
        }
        return 0L;
    }

    /**
     * Accepts exactly one product ID; an empty list or a multi-product purchase is reported as a
     * developer error.
     */
    public static String getSingleProductId(Purchase purchase) throws IapException {
        List<String> products = purchase.getProducts();

        if (products.isEmpty()) {
            throw IapExceptions.newDeveloperError("The list of product IDs in the purchase object is empty.");
        }
        if (products.size() > 1) {
            throw IapExceptions.newDeveloperError("The purchase object must have only one product ID.");
        }

        return products.get(0);
    }

    /**
     * A null offer list and an empty one both mean the product is treated as a one-time product.
     */
    public static boolean hasSubscriptionOffers(ProductDetails productDetails) {
        final List<ProductDetails.SubscriptionOfferDetails> eligibleOffers = productDetails.getSubscriptionOfferDetails();

        return eligibleOffers != null && !eligibleOffers.isEmpty();
    }
}
