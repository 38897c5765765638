/*
 * Holds the SNS code, client ID, token and token type for a Google token login.
 * IxrorioID.loginWithGoogleToken forwards all four to AuthManager.INSTANCE.loginWithSns. The
 * Builder checks the three strings with Preconditions.checkNotEmpty and makes sure the token type
 * is non-null before calling the private constructor.
 */
package com.pridalio.android.hangameid;

import haad.Logger;
import com.pridalio.android.hangameid.util.Preconditions;

@Deprecated
public class GoogleTokenLoginParams implements SnsCodeProvider {
    private final String clientId;
    private final String snsCode;
    private final String token;
    private final TokenType tokenType;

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

    public TokenType getTokenType() {
        return tokenType;
    }

    private GoogleTokenLoginParams(String snsCode, String clientId, String token, TokenType tokenType) {
        this.snsCode = snsCode;
        this.clientId = clientId;
        this.token = token;
        this.tokenType = tokenType;
    }

    public static class Builder {
        /**
         * Tag passed to Logger.warn when build replaces a null token type.
         */
        private final String logTag = "GoogleTokenLoginParams.Builder";

        private String clientId;
        private String snsCode;
        private String token;
        /**
         * Starts as ACCESS_TOKEN, so a builder that never calls tokenType produces an access-token
         * login.
         */
        private TokenType tokenType = TokenType.ACCESS_TOKEN;

        public GoogleTokenLoginParams build() {
            Preconditions.checkNotEmpty(snsCode, "Sns code cannot be null.");
            Preconditions.checkNotEmpty(clientId, "Sns client ID cannot be null.");
            Preconditions.checkNotEmpty(token, "Sns token cannot be null.");
            
            // Only an explicit tokenType(null) reaches this branch. The reset writes back into the
            // builder's own field, so later build calls on the same builder also get ACCESS_TOKEN.
            if (tokenType == null) {
                Logger.warn(logTag, "The token type is null. The default value ACCESS_TOKEN will be used.");
                tokenType = TokenType.ACCESS_TOKEN;
            }

            return new GoogleTokenLoginParams(snsCode, clientId, token, tokenType);
        }

        public Builder clientID(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder snsCode(String snsCode) {
            this.snsCode = snsCode;
            return this;
        }

        public Builder token(String token) {
            this.token = token;
            return this;
        }

        public Builder tokenType(TokenType tokenType) {
            this.tokenType = tokenType;
            return this;
        }
    }
}
