/*
 * Logs a message followed by a JSON object's text as an error, skips a null object, and logs any
 * exception from the conversion instead.
 */
package com.pridalio.android.paycologin.util;

import com.pridalio.android.paycologin.log.Logger;

import org.json.JSONObject;

public class PaycoLoginLoggerUtils {
    public static void printError(String tag, JSONObject jsonObject, String msg) {
        try {
            if (jsonObject != null) {
                Logger.e(tag, msg + jsonObject.toString());
            }
        } catch (Exception ex) {
            Logger.e(tag, ex.getMessage(), ex);
        }
    }
}
