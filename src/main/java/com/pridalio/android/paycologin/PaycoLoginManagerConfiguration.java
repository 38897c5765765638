/*
 * Holds the settings for PaycoLoginManager.init, filled through a fluent Builder whose setters
 * each write one field and return the builder for chaining. The fields are package-private, so the
 * manager in the same package reads them directly. envType and langType default to REAL and
 * KOREAN, debug defaults to false, and the strings default to null.
 */
package com.pridalio.android.paycologin;

/** Settings that {@link PaycoLoginManager#init} takes; built with {@link Builder}. */
public class PaycoLoginManagerConfiguration {
    String serviceProviderCode;
    String clientId;
    String clientSecret;
    String appName;
    EnvType envType = EnvType.REAL;
    LangType langType = LangType.KOREAN;
    boolean debug;

    public static class Builder {
        private final PaycoLoginManagerConfiguration configuration = new PaycoLoginManagerConfiguration();

        public Builder setServiceProviderCode(String serviceProviderCode) {
            configuration.serviceProviderCode = serviceProviderCode;
            return this;
        }

        public Builder setClientId(String clientId) {
            configuration.clientId = clientId;
            return this;
        }

        public Builder setClientSecret(String clientSecret) {
            configuration.clientSecret = clientSecret;
            return this;
        }

        public Builder setAppName(String appName) {
            configuration.appName = appName;
            return this;
        }

        public Builder setEnvType(EnvType envType) {
            configuration.envType = envType;
            return this;
        }

        public Builder setLangType(LangType langType) {
            configuration.langType = langType;
            return this;
        }

        public Builder setDebug(boolean debug) {
            configuration.debug = debug;
            return this;
        }

        /**
         * Returns the very object the setters wrote into, not a copy, so a setter called after
         * build still changes a configuration already handed out.
         */
        public PaycoLoginManagerConfiguration build() {
            return configuration;
        }
    }
}
