/*
 * Carries the SNS code, client ID and token for a Facebook login as an immutable value.
 * IxrorioID.loginWithFacebook reads the three getters and hands them to
 * AuthManager.INSTANCE.loginWithSnsToken. Instances come only from the nested Builder, whose build
 * passes each field through Preconditions.checkNotEmpty before calling the private constructor.
 */
package com.pridalio.android.hangameid;

import com.pridalio.android.hangameid.util.Preconditions;

@Deprecated
public class FacebookLoginParams implements SnsCodeProvider {
    private final String clientId;
    private final String snsCode;
    private final String token;

    public String getClientID() {
        return clientId;
    }

    @Override
    public String getSnsCode() {
        return snsCode;
    }

    public String getToken() {
        return token;
    }

    /**
     * The parameters are all Strings in the order snsCode, clientId, token, which differs from the
     * field declaration order. build must pass them in exactly this order, because a swap would
     * still compile.
     */
    private FacebookLoginParams(String snsCode, String clientId, String token) {
        this.snsCode = snsCode;
        this.clientId = clientId;
        this.token = token;
    }

    public static class Builder {
        private String clientId;
        private String snsCode;
        private String token;

        public FacebookLoginParams build() {
            Preconditions.checkNotEmpty(snsCode, "Sns code cannot be null.");
            Preconditions.checkNotEmpty(clientId, "Sns client ID cannot be null.");
            Preconditions.checkNotEmpty(token, "Sns token cannot be null.");
            return new FacebookLoginParams(snsCode, clientId, token);
        }

        public FacebookLoginParams.Builder clientID(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public FacebookLoginParams.Builder snsCode(String snsCode) {
            this.snsCode = snsCode;
            return this;
        }

        public FacebookLoginParams.Builder token(String token) {
            this.token = token;
            return this;
        }
    }
}
