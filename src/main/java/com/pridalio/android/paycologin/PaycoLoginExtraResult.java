/*
 * Carries the tokens, their lifetime and extra string pairs from a successful login. The outer
 * class has only getters and its fields are set only in the nested Builder, so callers fill it
 * through Builder and read it through the getters.
 */
package com.pridalio.android.paycologin;

import java.util.Hashtable;

/** What a successful login hands to {@link OnLoginListener#onLogin}. */
public class PaycoLoginExtraResult {
    private Hashtable<String, String> extraInfo;
    private String accessToken;
    private long expiresIn;
    private String refreshToken;

    /**
     * Returns the stored Hashtable itself, so changes a caller makes to it change this result too.
     */
    public Hashtable<String, String> getExtraInfo() {
        return extraInfo;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    /**
     * Each Builder owns one result object. Fields never set stay null, and expiresIn stays 0.
     */
    public static class Builder {
        private final PaycoLoginExtraResult result = new PaycoLoginExtraResult();

        public Builder setExtraInfo(Hashtable<String, String> extraInfo) {
            result.extraInfo = extraInfo;
            return this;
        }

        public Builder setAccessToken(String accessToken) {
            result.accessToken = accessToken;
            return this;
        }

        public Builder setExpiresIn(long expiresIn) {
            result.expiresIn = expiresIn;
            return this;
        }

        public Builder setRefreshToken(String refreshToken) {
            result.refreshToken = refreshToken;
            return this;
        }

        /**
         * Returns the Builder's single instance rather than a copy, so a setter called later still
         * changes a result already handed out.
         */
        public PaycoLoginExtraResult build() {
            return result;
        }
    }
}
