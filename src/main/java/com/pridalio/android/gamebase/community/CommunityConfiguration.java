/*
 * Holds the community page URL. The Builder writes straight into one instance, and build returns
 * that same instance, so setters called after build still change it.
 */
package com.pridalio.android.gamebase.community;

/** Where the community is: forcedURL is the page to open. */
public class CommunityConfiguration {
    private String forcedURL;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getForcedURL() {
        return forcedURL;
    }

    public static class Builder {
        private final CommunityConfiguration configuration = new CommunityConfiguration();

        public Builder setForcedURL(String forcedURL) {
            configuration.forcedURL = forcedURL;
            return this;
        }

        public CommunityConfiguration build() {
            return configuration;
        }
    }
}
