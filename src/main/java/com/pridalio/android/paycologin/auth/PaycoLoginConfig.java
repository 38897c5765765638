/*
 * Process-wide static store of the SDK settings. init writes every field in one go, and
 * UrlManager, UrlMakeHelper, AuthApi and Logger read the values through the getters. Besides the
 * values passed in, init derives a redirect URI base from the app's package name and reads the
 * server URL from manifest meta-data. Before init, the strings are null, envType and langType hold
 * REAL and KOREAN, and debug is off.
 */
package com.pridalio.android.paycologin.auth;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.pridalio.android.paycologin.EnvType;
import com.pridalio.android.paycologin.LangType;

/** The settings given at init, plus the login server's address from the app's manifest meta-data. */
public class PaycoLoginConfig {
    /** Manifest meta-data naming the login server's base URL (API gateway and login pages). */
    public static final String SERVER_URL_META_DATA = "com.pridalio.android.paycologin.serverUrl";

    private static String serviceProviderCode;
    private static String clientId;
    private static String clientSecret;
    private static String appName;
    private static EnvType envType = EnvType.REAL;
    private static LangType langType = LangType.KOREAN;
    private static boolean debugEnable;
    private static String serverUrl;
    private static String redirectUriBase;

    public static void init(Context context, String serviceProviderCode, String clientId, String clientSecret,
                            String appName, EnvType envType, LangType langType, boolean debug) {
        PaycoLoginConfig.serviceProviderCode = serviceProviderCode;
        PaycoLoginConfig.clientId = clientId;
        PaycoLoginConfig.clientSecret = clientSecret;
        PaycoLoginConfig.appName = appName;
        PaycoLoginConfig.envType = envType;
        PaycoLoginConfig.langType = langType;
        PaycoLoginConfig.debugEnable = debug;
        PaycoLoginConfig.redirectUriBase = "paycologin-" + context.getPackageName() + "://paycoauth";
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // A missing meta-data bundle, a missing key or an unknown package all leave serverUrl
            // null, so later URL building has no base URL.
            serverUrl = metaData == null ? null : metaData.getString(SERVER_URL_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            serverUrl = null;
        }
    }

    public static String getServiceProviderCode() {
        return serviceProviderCode;
    }

    public static String getClientId() {
        return clientId;
    }

    public static String getClientSecret() {
        return clientSecret;
    }

    public static String getAppName() {
        return appName;
    }

    public static EnvType getEnvType() {
        return envType;
    }

    public static LangType getLangType() {
        return langType;
    }

    public static boolean isDebugEnable() {
        return debugEnable;
    }

    /**
     * Null when the manifest lacks the entry; UrlManager returns it unchanged as the base URL.
     */
    public static String getServerUrl() {
        return serverUrl;
    }

    /**
     * Relies on init; before it, Java string concatenation turns the null base into "null/login".
     */
    public static String getAuthRedirectUri() {
        return redirectUriBase + CustomTabsCallbackType.LOGIN.getPath();
    }

    public static String getTermsRedirectUri() {
        return redirectUriBase + CustomTabsCallbackType.TERMS.getPath();
    }
}
