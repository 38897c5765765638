/*
 * Static facade that forwards each call to the single CynoVio instance. State such as the user id
 * and the debug mode therefore lives there and is shared with code that uses CynoVio directly.
 */
package com.cynovio.android;

import android.content.Context;

import java.util.List;

/** The static API of the SDK as the game and its plug-ins call it. */
public class CynoVioSdk {
    private static final String SDK_VERSION = "1.12.1";

    /**
     * After one successful call, CynoVio ignores later calls, even with a different key or zone.
     */
    public static void initialize(Context context, String appKey, ServiceZone serviceZone) {
        CynoVio.getInstance().initialize(context, appKey, serviceZone);
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static String getUserId() {
        return CynoVio.getInstance().getUserId();
    }

    public static void setUserId(String userId) {
        CynoVio.getInstance().setUserId(userId);
    }

    public static boolean isDebugMode() {
        return CynoVio.getInstance().isDebugMode();
    }

    public static void setDebugMode(boolean debugMode) {
        CynoVio.getInstance().setDebugMode(debugMode);
    }

    /**
     * Policies set before initialize are held and applied when initialize runs.
     */
    public static void setOptionalPolicies(List<String> policies) {
        CynoVio.getInstance().setOptionalPolicies(policies);
    }

    public static String getDeviceId(Context context) {
        return CynoVio.getInstance().getDeviceId(context);
    }
}
