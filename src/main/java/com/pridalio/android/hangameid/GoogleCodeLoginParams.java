/*
 * Holds an SNS code, an OAuth authorization code and a redirect URI for a Google code login.
 * IxrorioID.loginWithGoogleCode passes all three to AuthManager.INSTANCE.loginWithCode. The
 * Builder collects the values in any order, and build creates the immutable instance.
 */
package com.pridalio.android.hangameid;

import com.pridalio.android.hangameid.util.Preconditions;

@Deprecated
public class GoogleCodeLoginParams implements SnsCodeProvider {
    private final String authCode;
    private final String redirectUri;
    private final String snsCode;

    public String getAuthCode() {
        return authCode;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    @Override
    public String getSnsCode() {
        return snsCode;
    }

    private GoogleCodeLoginParams(String snsCode, String oauthCode, String redirectUri) {
        this.snsCode = snsCode;
        authCode = oauthCode;
        this.redirectUri = redirectUri;
    }

    public static class Builder {
        private String authCode;
        private String redirectUri;
        private String snsCode;

        public Builder authCode(String oauthCode) {
            authCode = oauthCode;
            return this;
        }

        /**
         * Only snsCode and authCode go through Preconditions.checkNotEmpty. redirectUri is not
         * checked, so a builder that never calls redirectUri yields an instance whose redirect URI
         * is null.
         */
        public GoogleCodeLoginParams build() {
            Preconditions.checkNotEmpty(snsCode, "Sns code cannot be null.");
            Preconditions.checkNotEmpty(authCode, "Sns Oauth code cannot be null.");
            return new GoogleCodeLoginParams(snsCode, authCode, redirectUri);
        }

        public Builder redirectUri(String redirectUri) {
            this.redirectUri = redirectUri;
            return this;
        }

        public Builder snsCode(String snsCode) {
            this.snsCode = snsCode;
            return this;
        }
    }
}
