/*
 * Value object carrying an SNS code, client ID and token for a Payco login.
 * IxrorioID.loginWithPayco passes the three getter results to
 * AuthManager.INSTANCE.loginWithSnsToken. The private constructor leaves the nested Builder as the
 * only way to create one, and its build runs Preconditions.checkNotEmpty on every field first.
 */
package com.pridalio.android.hangameid;

import com.pridalio.android.hangameid.util.Preconditions;

@Deprecated
public class PaycoLoginParams implements SnsCodeProvider {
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
     * The arguments are positional Strings ordered snsCode, clientId, token. build passes them in
     * that order, and a swap would compile without error.
     */
    private PaycoLoginParams(String snsCode, String clientId, String token) {
        this.snsCode = snsCode;
        this.clientId = clientId;
        this.token = token;
    }

    public static class Builder {
        private String clientId;
        private String snsCode;
        private String token;

        public PaycoLoginParams build() {
            Preconditions.checkNotEmpty(snsCode, "Sns code cannot be null.");
            Preconditions.checkNotEmpty(clientId, "Sns client ID cannot be null.");
            Preconditions.checkNotEmpty(token, "Sns token cannot be null.");
            return new PaycoLoginParams(snsCode, clientId, token);
        }

        public Builder clientID(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public PaycoLoginParams.Builder snsCode(String snsCode) {
            this.snsCode = snsCode;
            return this;
        }

        public PaycoLoginParams.Builder token(String token) {
            this.token = token;
            return this;
        }
    }
}
