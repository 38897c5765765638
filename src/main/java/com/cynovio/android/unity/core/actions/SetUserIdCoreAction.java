package com.cynovio.android.unity.core.actions;

import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.unity.core.CommonPluginResultCode;
import com.cynovio.android.unity.core.CynoVioUnityRequest;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.UnityAction;
import com.cynovio.android.unity.core.ValidatePayload;
import com.cynovio.android.unity.core.uri.CynoVioUnityUri;

import org.json.JSONObject;

/** Sets the user id to the payload's userId. */
public class SetUserIdCoreAction extends UnityAction {
    private static final CynoVioUnityUri ACTION_URI = CynoVioUnityUri.parse("toast://core/setuserid");

    @Override
    protected CynoVioUnityUri getUri() {
        return ACTION_URI;
    }

    @Override
    protected NativeMessage action(CynoVioUnityRequest request) {
        JSONObject payload = request.getPayload();
        if (payload == null || !ValidatePayload.hasParameters(payload, "userId")) {
            return NativeMessage.newBuilder(request)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage("SetUserId must have a userId parameter")
                    .build();
        }
        // optString turns a non-string value into text, so a numeric userId such as 42 is stored
        // as "42".
        CynoVioSdk.setUserId(payload.optString("userId"));
        return NativeMessage.newBuilder(request).build();
    }
}
