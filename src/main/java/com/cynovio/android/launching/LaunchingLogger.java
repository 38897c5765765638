/*
 * Merges optional caller params with the app key, zone and event code. It then writes them as one
 * ERROR audit log under the launching category.
 */
package com.cynovio.android.launching;

import android.content.Context;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.audit.AuditLogger;
import com.cynovio.android.logger.LogLevel;

import java.util.HashMap;
import java.util.Map;

/** Sends launching events (e.g. an unknown app key) to the audit log. */
class LaunchingLogger {
    static void sendEvent(Context context, String appKey, ServiceZone zone, int code,
                          String eventName, Map<String, Object> params) {
        Map<String, Object> fields = new HashMap<>();
        if (params != null) {
            fields.putAll(params);
        }
        // These keys are put after the params, so they overwrite caller entries of the same name.
        fields.put("launchingAppKey", appKey);
        // String.valueOf turns a null zone into the text null instead of failing.
        fields.put("serviceZone", String.valueOf(zone));
        fields.put("eventCode", code);
        AuditLogger.getInstance(context).log("launching", LogLevel.ERROR, eventName, fields);
    }
}
