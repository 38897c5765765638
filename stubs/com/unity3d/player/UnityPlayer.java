package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's player class (the engine is not served anywhere). It holds the
 * game's activity and prints each message that the native code sends back to the engine, one line
 * each, so that a run shows what reaches the game.
 */
public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + " " + message);
    }
}
