/*
 * Builds a field map for each event and writes it to AuditLogger with a level, a description and
 * the fixed category. The two trace helpers fill in their own fields and then pass through log.
 * log adds action, pushType, userId, name and, when present, the cause.
 */
package com.cynovio.android.push.audit;

import android.content.Context;

import com.cynovio.android.audit.AuditLogger;
import com.cynovio.android.logger.LogLevel;

import java.util.HashMap;
import java.util.Map;

/** Push errors and token changes, written to the SDK's audit log under the category "Push". */
public final class PushAuditLogger {
    private static final String CATEGORY = "Push";

    private PushAuditLogger() {
    }

    public static void traceErrorWithRequest(Context context, String api, String message, String appKey, String userId,
                                             String memberId, String deviceId, String request, String extra, Throwable cause) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("appKey", appKey);
        fields.put("memberId", memberId);
        fields.put("deviceId", deviceId);
        fields.put("request", request);
        fields.put("extra", extra);
        // Error events pass null for pushType and name, so those keys are present with null
        // values.
        log(context, LogLevel.ERROR, api, message, null, userId, null, fields, cause);
    }

    public static void traceWithOldToken(Context context, String action, String desc, String pushType, String userId,
                                         String name, String value) {
        Map<String, Object> fields = new HashMap<>();
        // The value argument is recorded under "oldToken", while name is passed on as the entry's
        // name field.
        fields.put("oldToken", value);
        log(context, LogLevel.INFO, action, desc, pushType, userId, name, fields, null);
    }

    public static void log(Context context, LogLevel level, String action, String desc, String pushType, String userId,
                           String name, Map<String, Object> metaData, Throwable cause) {
        // Copies metaData, so the caller's map is left unchanged; a null map throws
        // NullPointerException. The keys put afterwards override any caller keys of the same name.
        Map<String, Object> fields = new HashMap<>(metaData);
        fields.put("action", action);
        fields.put("pushType", pushType);
        fields.put("userId", userId);
        fields.put("name", name);
        if (cause != null) {
            // Records only the throwable's toString, not its stack trace.
            fields.put("cause", String.valueOf(cause));
        }
        AuditLogger.getInstance(context).log(CATEGORY, level, desc, fields);
    }
}
