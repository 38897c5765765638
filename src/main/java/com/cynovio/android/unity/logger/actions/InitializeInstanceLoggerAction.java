package com.cynovio.android.unity.logger.actions;

import android.app.Activity;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.logger.settings.LoggerSettings;
import com.cynovio.android.unity.core.CommonPluginResultCode;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.CynoVioUnityRequest;
import com.cynovio.android.unity.core.UnityAction;
import com.cynovio.android.unity.core.UnityLog;
import com.cynovio.android.unity.core.ValidatePayload;
import com.cynovio.android.unity.core.uri.CynoVioUnityUri;
import com.cynovio.android.unity.logger.InstanceLoggerManager;
import com.cynovio.android.unity.logger.InstanceLoggerSettingsSelector;

import org.json.JSONObject;

public class InitializeInstanceLoggerAction extends UnityAction {

    private static final String TAG = InitializeInstanceLoggerAction.class.getSimpleName();

    private static final CynoVioUnityUri ACTION_URI =
            CynoVioUnityUri.parse("toast://logger/{projectKey}/initialize");

    private static final String PROJECT_KEY_KEY = "projectKey";
    private static final String SETTING_KEY = "setting";
    private static final String SERVICE_ZONE_KEY = "serviceZone";

    @Override
    protected CynoVioUnityUri getUri() {
        return ACTION_URI;
    }

    @Override
    protected NativeMessage action(CynoVioUnityRequest message) {
        JSONObject payload = message.getPayload();
        UnityLog.d(TAG, "payload: " + payload);

        if (payload == null) {
            return NativeMessage.newBuilder(message)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage("Payload does not exist in received message")
                    .build();
        }

        if (!(ValidatePayload.hasParameters(payload, PROJECT_KEY_KEY) &&
                ValidatePayload.hasParameters(payload, SERVICE_ZONE_KEY) &&
                ValidatePayload.hasParameters(payload, SETTING_KEY))) {
            return NativeMessage.newBuilder(message)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage(String.format("InstanceLogger.Initialize must have %s, %s, %s parameters",
                            PROJECT_KEY_KEY, SETTING_KEY, SERVICE_ZONE_KEY))
                    .build();
        }

        Activity activity = getUnityActivity();
        if (activity == null) {
            return NativeMessage.newBuilder(message)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.PLUGIN_INTERNAL_ERROR.getCode())
                    .setResultMessage("UnityActivity is null")
                    .build();
        }

        final String projectKey = payload.optString(PROJECT_KEY_KEY);
        final LoggerSettings setting = InstanceLoggerSettingsSelector.getSettings(payload.optString(SETTING_KEY));
        final ServiceZone serviceZone = ServiceZone.toServiceZone(payload.optString(SERVICE_ZONE_KEY), ServiceZone.REAL);
        final boolean isInit = InstanceLoggerManager.getInstance().createLogger(activity, projectKey, setting, serviceZone);
        if (!isInit) {
            return NativeMessage.newBuilder(message)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.PLUGIN_INTERNAL_ERROR.getCode())
                    .setResultMessage("Fail to create instance logger")
                    .build();
        }

        return NativeMessage.newBuilder(message).build();
    }
}
