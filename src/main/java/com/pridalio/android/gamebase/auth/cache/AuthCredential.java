/*
 * Carries an IdP's login result as a string-keyed map that GamebaseAuth sends whole as the
 * gateway's credential parameter; typed getters read the known keys back.
 */
package com.pridalio.android.gamebase.auth.cache;

import java.util.HashMap;
import java.util.Map;

/** What an IdP login gives, sent to Gamebase to log in: provider_name, access_token, ... */
public class AuthCredential extends HashMap<String, Object> {
    public static final String PROVIDER_NAME = "provider_name";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String AUTHORIZATION_CODE = "authorization_code";

    /**
     * Copies the given entries; a null map gives an empty credential.
     */
    public AuthCredential(Map<String, ?> credentialInfo) {
        if (credentialInfo != null) {
            putAll(credentialInfo);
        }
    }

    /**
     * The provider name is stored even when null; token and code are left out when null, so their
     * getters return null either way.
     */
    public AuthCredential(String providerName, String accessToken, String authorizationCode) {
        put(PROVIDER_NAME, providerName);
        if (accessToken != null) {
            put(ACCESS_TOKEN, accessToken);
        }
        if (authorizationCode != null) {
            put(AUTHORIZATION_CODE, authorizationCode);
        }
    }

    public String getProviderName() {
        // Casts the stored value, so a non-String value under this key throws ClassCastException.
        return (String) get(PROVIDER_NAME);
    }

    public String getAccessToken() {
        return (String) get(ACCESS_TOKEN);
    }

    public String getAuthorizationCode() {
        return (String) get(AUTHORIZATION_CODE);
    }

    /** How the IdP signed in (an AuthorizationProtocolType name), or null. */
    public String getAuthorizationProtocol() {
        return (String) get("authorization_protocol");
    }
}
