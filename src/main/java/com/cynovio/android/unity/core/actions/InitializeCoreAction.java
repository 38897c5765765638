package com.cynovio.android.unity.core.actions;

import android.app.Activity;

import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.ServiceZone;
import com.cynovio.android.unity.core.CommonPluginResultCode;
import com.cynovio.android.unity.core.CynoVioUnityRequest;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.UnityAction;
import com.cynovio.android.unity.core.ValidatePayload;
import com.cynovio.android.unity.core.uri.CynoVioUnityUri;

import org.json.JSONObject;

/** Initializes the SDK with the payload's appKey and serviceZone. */
public class InitializeCoreAction extends UnityAction {
    private static final CynoVioUnityUri ACTION_URI = CynoVioUnityUri.parse("toast://core/initialize");

    /**
     * Supplied by whoever creates the action and may be null; it is checked on each request rather
     * than at construction, so a null shows up only as a failed answer.
     */
    private final Activity activity;

    public InitializeCoreAction(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected CynoVioUnityUri getUri() {
        return ACTION_URI;
    }

    @Override
    protected NativeMessage action(CynoVioUnityRequest request) {
        JSONObject payload = request.getPayload();
        // No payload, or an appKey that is absent or JSON null, gives INVALID_PARAMETER (code 1)
        // before the activity is looked at.
        if (payload == null || !ValidatePayload.hasParameters(payload, "appKey")) {
            return NativeMessage.newBuilder(request)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage("Initialize must have an appKey parameter")
                    .build();
        }
        if (activity == null) {
            return NativeMessage.newBuilder(request)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.PLUGIN_INTERNAL_ERROR.getCode())
                    .setResultMessage("UnityActivity is null")
                    .build();
        }
        // serviceZone is optional: when it is absent optString passes an empty string, and
        // ServiceZone.REAL is given as the default.
        CynoVioSdk.initialize(activity, payload.optString("appKey"),
                ServiceZone.toServiceZone(payload.optString("serviceZone"), ServiceZone.REAL));
        // A builder with no setters called means success with result code 0.
        return NativeMessage.newBuilder(request).build();
    }
}
