package com.cynovio.android.unity.core;

import org.json.JSONException;

/**
 * Unity's entry to the cloud SDK: Unity calls {@link #request(String)} with a request JSON (see
 * {@link CynoVioUnityRequest}); the action registered for its URI answers, and the answer goes back
 * to Unity's GAME_OBJECT.METHOD.
 */
public class CynoVioUnityPlugin {
    private static final String TAG = CynoVioUnityPlugin.class.getSimpleName();
    public static final String GAME_OBJECT = "CynoVioUnitySDK";
    public static final String METHOD = "OnNativeMessage";

    private static boolean initialized;

    public static synchronized void request(String json) {
        if (!initialized) {
            initialized = true;
            CynoVioUnityCore.initialize(UnityReflection.getUnityActivity());
        }
        CynoVioUnityRequest request;
        try {
            request = CynoVioUnityRequest.parse(json);
        } catch (JSONException e) {
            UnityLog.e(TAG, "Invalid request: " + json);
            return;
        }
        UnityAction action = UnityActionRegistry.getAction(request.getUri());
        NativeMessage message = action != null ? action.action(request) : NativeMessage.newBuilder(request)
                .setSuccess(false)
                .setResultCode(CommonPluginResultCode.UNSUPPORTED_ACTION.getCode())
                .setResultMessage("No action for " + request.getUri())
                .build();
        UnityReflection.sendMessage(GAME_OBJECT, METHOD, message.toJsonString());
    }
}
