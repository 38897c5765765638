/*
 * Entry point for a JSON request string: it logs the string at debug level regardless of
 * UnityLog2, then returns the shared dispatcher's JSON reply.
 */
package com.ixrorio.android.id.unity;

import android.util.Log;

public class UnityMessageReceiver {
    private static final String TAG = "UnityMessageReceiver";

    public static String onReceive(String message) {
        Log.d(TAG, message);

        UnityDispatcher dispatcher = UnityDispatcher.getInstance();

        return dispatcher.dispatchJson(message);
    }
}
