/*
 * Validates an SMS auth code and passes network checks to NetworkStateUtils, posting the network
 * message onto the UI thread.
 */
package com.pridalio.android.paycologin.util;

import android.app.Activity;

public class PaycoLoginUtils {
    public static boolean checkPhoneSmsAuthNumber(String authNumber) {
        // The whole string must be 4 to 8 digits: "1234" passes, "123", "12a4" and null fail.
        return authNumber != null && authNumber.matches("[0-9]{4,8}");
    }

    public static boolean isDataConnected(Activity activity) {
        return NetworkStateUtils.isDataConnected(activity);
    }

    public static void showMsgNetworkAvailableOnUiThread(final Activity activity) {
        UiThreadHelper.runOnUiThread(() -> NetworkStateUtils.showMsgNetworkAvailable(activity));
    }
}
