/*
 * Keeps one JSON string per app key in a private preferences file. save writes asynchronously
 * through apply, and load returns null for a key never saved.
 */
package com.cynovio.android.launching;

import android.content.Context;
import android.content.SharedPreferences;

/** The last launching configuration received, per app key. */
class LaunchingStorage {
    private final SharedPreferences preferences;

    LaunchingStorage(Context context) {
        preferences = context.getSharedPreferences("com.cynovio.launching", Context.MODE_PRIVATE);
    }

    void save(String appKey, String json) {
        preferences.edit().putString(appKey, json).apply();
    }

    String load(String appKey) {
        return preferences.getString(appKey, null);
    }
}
