package com.cynovio.android.unity.core.actions;

import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.unity.core.CynoVioUnityRequest;
import com.cynovio.android.unity.core.JsonUtils;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.UnityAction;
import com.cynovio.android.unity.core.uri.CynoVioUnityUri;

import org.json.JSONObject;

/** Answers the debug mode in the payload's debugMode. */
public class IsDebugModeCoreAction extends UnityAction {
    private static final CynoVioUnityUri ACTION_URI = CynoVioUnityUri.parse("toast://core/isdebugmode");

    @Override
    protected CynoVioUnityUri getUri() {
        return ACTION_URI;
    }

    @Override
    protected NativeMessage action(CynoVioUnityRequest request) {
        // The flag goes into a fresh JSONObject under debugMode, which becomes the answer's
        // payload field.
        return NativeMessage.newBuilder(request)
                .setPayload(JsonUtils.putBooleanSafe(new JSONObject(), "debugMode", CynoVioSdk.isDebugMode()))
                .build();
    }
}
