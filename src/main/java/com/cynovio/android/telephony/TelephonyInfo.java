/*
 * Reads the SIM country and network operator details from the system TelephonyManager; each getter
 * returns null when that service is unavailable.
 */
package com.cynovio.android.telephony;

import android.content.Context;
import android.telephony.TelephonyManager;

public class TelephonyInfo {
    private static TelephonyManager manager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getSimCountryIso(Context context) {
        TelephonyManager manager = manager(context);
        // The SIM country is the ISO country code reported by the system; without a manager the
        // caller gets null rather than an exception.
        return manager == null ? null : manager.getSimCountryIso();
    }

    public static String getNetworkOperatorName(Context context) {
        TelephonyManager manager = manager(context);
        return manager == null ? null : manager.getNetworkOperatorName();
    }

    /**
     * Unlike the operator name above, this is the numeric MCC+MNC string.
     */
    public static String getNetworkOperator(Context context) {
        TelephonyManager manager = manager(context);
        return manager == null ? null : manager.getNetworkOperator();
    }
}
