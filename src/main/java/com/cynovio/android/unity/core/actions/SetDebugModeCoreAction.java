package com.cynovio.android.unity.core.actions;

import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.unity.core.CommonPluginResultCode;
import com.cynovio.android.unity.core.CynoVioUnityRequest;
import com.cynovio.android.unity.core.JsonUtils;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.UnityAction;
import com.cynovio.android.unity.core.ValidatePayload;
import com.cynovio.android.unity.core.uri.CynoVioUnityUri;

import org.json.JSONObject;

/** Sets the debug mode to the payload's debugMode. */
public class SetDebugModeCoreAction extends UnityAction {
    private static final CynoVioUnityUri ACTION_URI = CynoVioUnityUri.parse("toast://core/setdebugmode");

    @Override
    protected CynoVioUnityUri getUri() {
        return ACTION_URI;
    }

    @Override
    protected NativeMessage action(CynoVioUnityRequest request) {
        JSONObject payload = request.getPayload();
        // No payload, or a debugMode that is absent or JSON null, fails with INVALID_PARAMETER and
        // leaves the SDK's flag unchanged.
        if (payload == null || !ValidatePayload.hasParameters(payload, "debugMode")) {
            return NativeMessage.newBuilder(request)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage("SetDebugMode must have a debugMode parameter")
                    .build();
        }
        // The check above guarantees a value is present here; false is only the default handed to
        // JsonUtils.getBoolean.
        CynoVioSdk.setDebugMode(JsonUtils.getBoolean(payload, "debugMode", false));
        return NativeMessage.newBuilder(request).build();
    }
}
