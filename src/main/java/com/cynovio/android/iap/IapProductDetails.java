/*
 * Immutable value pairing a server IapProduct with store-side details, built only through the
 * nested Builder. Its setters return the builder for chaining, and build copies every field into
 * the new instance. A field never set keeps its Java default: null strings, and 0 for price and
 * micros. An instance keeps the values copied at its build time, even if the builder is changed
 * afterwards.
 */
package com.cynovio.android.iap;

/** A server product joined with its store details (price, period, texts). */
public class IapProductDetails {
    private final IapProduct product;
    private final String productId;
    private final String title;
    private final String description;
    /**
     * Stored as given, not derived from priceAmountMicros: 1990000 micros becomes about 1.99 here
     * only if the caller converts it, as IapHelper.priceFloatValueOfMicros does.
     */
    private final float price;
    private final long priceAmountMicros;
    private final String currency;
    private final String localizedPrice;
    private final String subscriptionPeriod;
    private final String freeTrialPeriod;

    private IapProductDetails(Builder builder) {
        product = builder.product;
        productId = builder.productId;
        title = builder.title;
        description = builder.description;
        price = builder.price;
        priceAmountMicros = builder.priceAmountMicros;
        currency = builder.currency;
        localizedPrice = builder.localizedPrice;
        subscriptionPeriod = builder.subscriptionPeriod;
        freeTrialPeriod = builder.freeTrialPeriod;
    }

    public IapProduct getProduct() {
        return product;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductTitle() {
        return title;
    }

    public String getProductDescription() {
        return description;
    }

    public float getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return currency;
    }

    public String getLocalizedPrice() {
        return localizedPrice;
    }

    public String getSubscriptionPeriod() {
        return subscriptionPeriod;
    }

    public String getFreeTrialPeriod() {
        return freeTrialPeriod;
    }

    public static class Builder {
        /**
         * Fixed when the builder is made and not checked for null. Every detail built from this
         * builder refers to this same product.
         */
        private final IapProduct product;
        private String productId;
        private String title;
        private String description;
        private float price;
        private long priceAmountMicros;
        private String currency;
        private String localizedPrice;
        private String subscriptionPeriod;
        private String freeTrialPeriod;

        public Builder(IapProduct product) {
            this.product = product;
        }

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setProductTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setProductDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setPrice(float price) {
            this.price = price;
            return this;
        }

        public Builder setPriceAmountMicros(long priceAmountMicros) {
            this.priceAmountMicros = priceAmountMicros;
            return this;
        }

        public Builder setPriceCurrencyCode(String currency) {
            this.currency = currency;
            return this;
        }

        public Builder setLocalizedPrice(String localizedPrice) {
            this.localizedPrice = localizedPrice;
            return this;
        }

        public Builder setSubscriptionPeriod(String subscriptionPeriod) {
            this.subscriptionPeriod = subscriptionPeriod;
            return this;
        }

        public Builder setFreeTrialPeriod(String freeTrialPeriod) {
            this.freeTrialPeriod = freeTrialPeriod;
            return this;
        }

        /**
         * Each call makes a new instance from the builder's current fields. One builder can
         * therefore yield several details that differ only in what was set between calls.
         */
        public IapProductDetails build() {
            return new IapProductDetails(this);
        }
    }
}
