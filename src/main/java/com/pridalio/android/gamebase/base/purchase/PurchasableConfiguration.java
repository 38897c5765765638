/*
 * Options for the purchase queries, built through its Builder; includeExpiredSubscriptions is
 * false unless the builder sets it.
 */
package com.pridalio.android.gamebase.base.purchase;

/** Options of the purchase queries; the engine sends them as JSON of these fields. */
public class PurchasableConfiguration {
    private boolean includeExpiredSubscriptions;

    public static Builder newBuilder() {
        return new Builder();
    }

    public boolean isIncludeExpiredSubscriptions() {
        return includeExpiredSubscriptions;
    }

    public static class Builder {
        /**
         * build returns this same instance, so calling a setter after build also changes the
         * configuration already returned.
         */
        private final PurchasableConfiguration configuration = new PurchasableConfiguration();

        public Builder setIncludeExpiredSubscriptions(boolean include) {
            configuration.includeExpiredSubscriptions = include;
            return this;
        }

        public PurchasableConfiguration build() {
            return configuration;
        }
    }
}
