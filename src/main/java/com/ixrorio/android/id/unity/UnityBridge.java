/*
 * Reaches the Unity player class by reflection, both to forward messages to its UnitySendMessage
 * method and to read its currentActivity field. The Class object is looked up once and kept in a
 * static field for both calls.
 */
package com.ixrorio.android.id.unity;

import android.app.Activity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class UnityBridge {
    private static final String UNITY_PLAYER_CLASS = "com.unity3d.player.UnityPlayer";
    private static final String UNITY_SEND_MESSAGE = "UnitySendMessage";

    private static Class<?> unityPlayerClass;

    /**
     * Any failure here is printed and swallowed, so callers get no error: the class or method not
     * being found, or the invoked call throwing.
     */
    public static void sendMessage(String objectName, String methodName, String message) {
        try {
            Class<?> playerClass = findUnityPlayerClass();
            Method method = playerClass.getMethod(
                    UNITY_SEND_MESSAGE, String.class, String.class, String.class);
            method.invoke(playerClass, objectName, methodName, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Class<?> findUnityPlayerClass() throws ClassNotFoundException {
        if (unityPlayerClass == null) {
            unityPlayerClass = Class.forName(UNITY_PLAYER_CLASS);
        }
        return unityPlayerClass;
    }

    public static Activity getCurrentActivity()
            throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException {
        Class<?> playerClass = findUnityPlayerClass();
        Field field = playerClass.getField("currentActivity");
        return (Activity)field.get(null);
    }
}
