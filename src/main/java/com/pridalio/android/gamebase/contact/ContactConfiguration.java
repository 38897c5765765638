/*
 * Carries what GamebaseContact sends when it asks for the contact page URL: a user name, extra
 * data, an additional URL and additional parameters. The Builder fills one instance directly and
 * build returns it, so any field left unset stays null.
 */
package com.pridalio.android.gamebase.contact;

import java.util.Map;

/** What the contact page is opened with: the user's name, extra data and an added path and parameters. */
public class ContactConfiguration {
    private String userName;
    /**
     * GamebaseContact turns this map into a JSON object; a null map is sent as null.
     */
    private Map<String, String> extraData;
    private String additionalURL;
    private Map<String, String> additionalParameters;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getUserName() {
        return userName;
    }

    public Map<String, String> getExtraData() {
        return extraData;
    }

    public String getAdditionalURL() {
        return additionalURL;
    }

    public Map<String, String> getAdditionalParameters() {
        return additionalParameters;
    }

    public static class Builder {
        /**
         * Every setter writes to this single instance, and build hands it out as it is.
         */
        private final ContactConfiguration configuration = new ContactConfiguration();

        public Builder setUserName(String userName) {
            configuration.userName = userName;
            return this;
        }

        /**
         * The caller's map reference is stored as it is, so later changes to that map show in the
         * configuration.
         */
        public Builder setExtraData(Map<String, String> extraData) {
            configuration.extraData = extraData;
            return this;
        }

        public Builder setAdditionalURL(String additionalURL) {
            configuration.additionalURL = additionalURL;
            return this;
        }

        public Builder setAdditionalParameters(Map<String, String> additionalParameters) {
            configuration.additionalParameters = additionalParameters;
            return this;
        }

        public ContactConfiguration build() {
            return configuration;
        }
    }
}
