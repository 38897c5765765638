/*
 * Shared compile-time constants for the identity login flow: intent extra keys, custom-scheme
 * callback URIs, OAuth query parameter names, default server and locale, and Android API levels
 * for version checks. The Java compiler copies the int, boolean and String values into the code
 * that uses them, so changing one requires recompiling that code. The two enum defaults are
 * instead read at run time.
 */
package com.pridalio.android.hangameid;

/**
 * Constants used in Easylogin.
 *
 */
public class IxrorioIdConstants {
    /**
     * Same text as AppBuildInfo.APPLICATION_ID, but a separate literal, so each must be changed on
     * its own.
     */
    public static final String PACKAGE_NAME = "com.pridalio.android.hangameid";
    public static final int MIN_API_LEVEL = 18;
    /**
     * This prefix differs from PACKAGE_NAME, and the six EXTRA_* keys below are built from it, so
     * changing it renames all of them. For example, EXTRA_CLIENT_ID is
     * "com.pridalio.android.ixrorio.easylogin.clientid".
     */
    public static final String EXTRA_PREFIX = "com.pridalio.android.ixrorio.easylogin";
    public static final String EXTRA_SERVER_TYPE = EXTRA_PREFIX + ".servertype";
    public static final String EXTRA_LOCALE_TYPE = EXTRA_PREFIX + ".localetype";
    public static final String EXTRA_SHOW_DEBUG_LOG = EXTRA_PREFIX + ".showdebuglog";
    public static final String EXTRA_CLIENT_ID = EXTRA_PREFIX + ".clientid";
    public static final String EXTRA_SERVICE_NAME = EXTRA_PREFIX + ".servicename";
    public static final String EXTRA_SNS_CODE = EXTRA_PREFIX + ".snscode";
    public static final String OTP_APP_PACKAGE = "com.nhn.hangameotp";
    public static final String OTP_APP_PACKAGE_QA = "com.nhn.hangameotp.qa";
    /**
     * Not built from EXTRA_PREFIX, unlike the six EXTRA_* keys above, so it is the bare string;
     * EXTRA_IS_BACK_BUTTON and EXTRA_AUTH_TOKEN_TYPE are unprefixed too.
     */
    public static final String EXTRA_AUTH_ACTION_TYPE = "authActionType";
    public static final ServerType DEFAULT_SERVER_TYPE = ServerType.REAL;
    public static final LocaleType DEFAULT_LOCALE_TYPE = LocaleType.KOREAN;
    public static final String THEME_COLOR = "#fa6e00";
    public static final int REQUEST_CODE_LOGIN = 100;
    public static final String VERIFICATION_TOKEN_KEY = "oauth_verification_token";
    public static final String VERIFICATION_RESPONSE_KEY = "verification_response";
    public static final String VERIFICATION_URI = "hid://identity/verification";
    public static final String WITHDRAW_TOKEN_KEY = "withdraw_token";
    public static final String WITHDRAW_COMPLETE_URI = "hid://withdraw/complete";
    public static final String CUSTOM_TABS_BROWSER_KEY = "customTabsBrowser";
    public static final String INTENT_EXCEPTION_KEY = "intentException";
    /**
     * Plain ints equal to the Android Build.VERSION_CODES levels of the same names, for comparing
     * with Build.VERSION.SDK_INT.
     */
    public static final int SDK_KITKAT = 19;
    public static final int SDK_MARSHMALLOW = 23;
    public static final int SDK_NOUGAT = 24;
    public static final int SDK_NOUGAT_MR1 = 25;
    public static final int SDK_R = 30;
    public static final int SDK_TIRAMISU = 33;
    public static final int SDK_UPSIDE_DOWN_CAKE = 34;
    public static final boolean USE_QA_SERVER = false;
    public static final String EXTRA_IS_BACK_BUTTON = "isBackButton";
    /**
     * Held as the text "false" rather than a boolean, so any code comparing with it compares
     * strings.
     */
    public static final String DEFAULT_IS_BACK_BUTTON = "false";
    public static final String QUERY_SNS_CODE = "sns_code";
    public static final String QUERY_CODE = "code";
    public static final String QUERY_STATE = "state";
    public static final String QUERY_REDIRECT_URI = "redirect_uri";
    public static final String QUERY_ACCOUNT_NAME = "account_name";
    /**
     * S256 is the PKCE method where the challenge is the base64url-encoded SHA-256 hash of the
     * code verifier.
     */
    public static final String PKCE_CHALLENGE_METHOD = "S256";
    public static final String RESPONSE_TYPE_CODE = "code";
    public static final String CHARSET_NAME = "UTF-8";
    public static final String EXTRA_AUTH_TOKEN_TYPE = "authtokenType";
}
