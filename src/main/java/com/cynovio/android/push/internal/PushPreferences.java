/*
 * Reads and writes values in one private SharedPreferences file, opened through the application
 * context so no activity is retained. Tokens are keyed "token." plus the push type, for example
 * "token.FCM". Writes use apply, so they are visible in memory at once and reach disk later. Each
 * getPreferences call returns a new wrapper over the same file.
 */
package com.cynovio.android.push.internal;

import android.content.Context;
import android.content.SharedPreferences;

/** The push SDK's stored values: the device ID and the registered token of each push type. */
public class PushPreferences {
    private final SharedPreferences preferences;

    private PushPreferences(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("com.cynovio.sdk.push", Context.MODE_PRIVATE);
    }

    public static PushPreferences getPreferences(Context context) {
        return new PushPreferences(context);
    }

    public String getDeviceId() {
        return preferences.getString("deviceId", null);
    }

    public void putDeviceId(String deviceId) {
        preferences.edit().putString("deviceId", deviceId).apply();
    }

    public String getToken(String pushType) {
        return preferences.getString("token." + pushType, null);
    }

    public void putToken(Context context, String pushType, String token) {
        preferences.edit().putString("token." + pushType, token).apply();
    }
}
