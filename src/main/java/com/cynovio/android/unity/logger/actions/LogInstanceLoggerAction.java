package com.cynovio.android.unity.logger.actions;

import com.cynovio.android.logger.LogLevel;
import com.cynovio.android.logger.Logger;
import com.cynovio.android.unity.core.CommonPluginResultCode;
import com.cynovio.android.unity.core.CynoVioUnityRequest;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.UnityAction;
import com.cynovio.android.unity.core.ValidatePayload;
import com.cynovio.android.unity.core.uri.CynoVioUnityUri;
import com.cynovio.android.unity.logger.InstanceLoggerManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/** Sends a log (logLevel, message, userFields) through the projectKey's instance logger. */
public class LogInstanceLoggerAction extends UnityAction {
    private static final CynoVioUnityUri ACTION_URI = CynoVioUnityUri.parse("toast://logger/{projectKey}/log");

    @Override
    protected CynoVioUnityUri getUri() {
        return ACTION_URI;
    }

    @Override
    protected NativeMessage action(CynoVioUnityRequest request) {
        JSONObject payload = request.getPayload();
        // All three keys must be present and non-null; a missing one, like a missing payload,
        // fails with INVALID_PARAMETER.
        if (payload == null || !ValidatePayload.hasParameters(payload, "projectKey", "logLevel", "message")) {
            return NativeMessage.newBuilder(request)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage("InstanceLogger.Log must have projectKey, logLevel, message parameters")
                    .build();
        }
        Logger logger = InstanceLoggerManager.getInstance().getLogger(payload.optString("projectKey"));
        // null means no logger exists for this key yet, which is answered as PLUGIN_INTERNAL_ERROR
        // (code 2).
        if (logger == null) {
            return NativeMessage.newBuilder(request)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.PLUGIN_INTERNAL_ERROR.getCode())
                    .setResultMessage("Instance logger is not initialized")
                    .build();
        }
        LogLevel level;
        try {
            // Upper-casing with Locale.US makes the level name case-insensitive (for example
            // "warn" is looked up as "WARN") and avoids locale-specific rules such as the Turkish
            // dotless i; a name that is not in LogLevel throws and is answered as
            // INVALID_PARAMETER.
            level = LogLevel.valueOf(payload.optString("logLevel").toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return NativeMessage.newBuilder(request)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage("Unknown logLevel " + payload.optString("logLevel"))
                    .build();
        }
        // When userFields is absent the logger still gets a map, just an empty one.
        Map<String, Object> fields = new HashMap<>();
        JSONObject userFields = payload.optJSONObject("userFields");
        if (userFields != null) {
            for (Iterator<String> keys = userFields.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Values are copied as the JSON holds them, so nested objects or arrays stay
                // org.json types in the map.
                fields.put(key, userFields.opt(key));
            }
        }
        logger.log(level, payload.optString("message"), fields);
        return NativeMessage.newBuilder(request).build();
    }
}
