/*
 * Gathers fixed values for the web login flow: the parts of an intent URI, the callback and market
 * schemes, a request code, message resource keys, the query parameter names for the authorization
 * request, and the blank page URL.
 */
package com.pridalio.android.hangameid.auth

/**
 * WebLogin 관련 상수
 */
object WebLoginConstants {
    const val WEB_LOGIN_FRAGMENT_TAG: String = "WebLoginFragment"
    /**
     * Plain string that must stay equal to WebLoginFragment's full name if that class is moved or
     * renamed.
     */
    const val FRAGMENT_CLASS_NAME: String = "com.pridalio.android.hangameid.auth.WebLoginFragment"
    /**
     * An Android intent URI starts with the prefix and opens its extras section at the suffix
     * marker.
     */
    const val INTENT_SCHEME_PREFIX: String = "intent:"
    const val INTENT_SCHEME_SUFFIX: String = "#Intent;"
    const val SDK_CALLBACK_URL: String = "sdk://callback"
    const val MARKET_SCHEME: String = "market://"
    const val REQUEST_CODE: Int = 100

    // Param 및 Key
    const val WEBVIEW_ERROR_MSG_KEY: String = ("com"
            + "_toast_android_ixrorio_webview_error_msg")
    /**
     * The concatenation is one compile-time string,
     * "com_pridalio_android_ixrorio_network_state_not_available".
     */
    const val NETWORK_NOT_AVAILABLE_MSG_KEY: String = ("com_pridalio_android"
            + "_ixrorio_network_state_not_available")
    /**
     * Authorization request parameter names; code_challenge and code_challenge_method carry the
     * PKCE challenge.
     */
    const val PARAM_REDIRECT_URI: String = "redirect_uri"
    const val PARAM_RESPONSE_TYPE: String = "response_type"
    const val PARAM_CLIENT_ID: String = "client_id"
    const val PARAM_SDK_VERSION: String = "sdkVersion"
    const val PARAM_STATE: String = "state"
    const val PARAM_CODE_CHALLENGE: String = "code_challenge"
    const val PARAM_CODE_CHALLENGE_METHOD: String = "code_challenge_method"
    const val PARAM_SVC_ID: String = "svcId"

    // WebView 접속 값
    const val MOBILE_LOGIN_TYPE: String = "mobile"
    const val ABOUT_BLANK_URL: String = "about:blank"
}
