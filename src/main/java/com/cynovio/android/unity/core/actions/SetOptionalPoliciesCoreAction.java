package com.cynovio.android.unity.core.actions;

import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.unity.core.CommonPluginResultCode;
import com.cynovio.android.unity.core.CynoVioUnityRequest;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.UnityAction;
import com.cynovio.android.unity.core.uri.CynoVioUnityUri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Sets the indicator collection's optional policies to the payload's policies (a string array, or null). */
public class SetOptionalPoliciesCoreAction extends UnityAction {
    private static final CynoVioUnityUri ACTION_URI = CynoVioUnityUri.parse("toast://core/setoptionalpolicies");

    @Override
    protected CynoVioUnityUri getUri() {
        return ACTION_URI;
    }

    @Override
    protected NativeMessage action(CynoVioUnityRequest request) {
        JSONObject payload = request.getPayload();
        if (payload == null) {
            return NativeMessage.newBuilder(request)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage("Payload does not exist in received message")
                    .build();
        }
        // A missing or non-array policies value leaves the list null, so the SDK receives null
        // rather than an empty list; an empty array gives an empty list.
        JSONArray array = payload.optJSONArray("policies");
        List<String> policies = null;
        if (array != null) {
            policies = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // optString turns each element into text, so ["A", 3] becomes "A" and "3".
                policies.add(array.optString(i));
            }
        }
        CynoVioSdk.setOptionalPolicies(policies);
        return NativeMessage.newBuilder(request).build();
    }
}
