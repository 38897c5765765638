package com.cynovio.android.unity.core;

import android.app.Activity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Unity reflection
 */
class UnityReflection {
    private static final String TAG = "UnityReflection";

    private static final String UNITY_SEND_MESSAGE_METHOD_NAME = "UnitySendMessage";
    private static final String UNITY_PLAYER_CLASS_NAME = "com.unity3d.player.UnityPlayer";

    /**
     * Cached after the first successful lookup. A failed lookup is not cached and is retried on
     * the next call.
     */
    private static Class<?> sUnityPlayer;

    /**
     * Request a message to be sent to the Unity side.
     * <p>
     * The message is sent to the GameObject named gameObject, and it invokes the function named
     * functionName with the given value.
     *
     * @param gameObject The GameObject to execute the function.
     * @param functionName The name of the function to be performed on Unity side.
     * @param value The value to be delivered to the function of Unity side.
     */
    static void sendMessage(String gameObject, String functionName, String value) {
        try {
            // If the Unity player class is absent, the exception is logged at debug level and the
            // message is dropped.
            Class unityPlayer = getUnityPlayer();
            Method method = unityPlayer.getMethod(UNITY_SEND_MESSAGE_METHOD_NAME, String.class, String.class, String.class);
            // UnitySendMessage is static, so the receiver argument is ignored.
            method.invoke(unityPlayer, gameObject, functionName, value);

        } catch (Exception e) {
            UnityLog.d(TAG, e.toString());

        }
    }

    /**
     * Gets the current activity for the Unity player.
     *
     * @return The current activity for the Unity player.
     */
    static Activity getUnityActivity() {
        try {
            Class unityPlayer = getUnityPlayer();
            if (unityPlayer == null) {
                UnityLog.d(TAG, UnityReflection.UNITY_PLAYER_CLASS_NAME + " is null");
                return null;
            }

            // Read as a public static field, hence the null receiver. A missing field or a wrong
            // type ends in the catch block and returns null.
            Field field = unityPlayer.getField("currentActivity");
            Activity unityActivity = (Activity) field.get(null);
            if (unityActivity == null) {
                UnityLog.d(TAG, "Current unity activity is null");
                return null;
            }

            return unityActivity;

        } catch (Exception e) {
            UnityLog.d(TAG, e.toString());

        }

        return null;
    }

    private static Class<?> getUnityPlayer() throws ClassNotFoundException {
        if (sUnityPlayer == null) {
            sUnityPlayer = Class.forName(UNITY_PLAYER_CLASS_NAME);
        }
        return sUnityPlayer;
    }
}
