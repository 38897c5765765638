package com.pridalio.android.gamebase.plugin.common;

import org.json.JSONObject;

/**
 * JSON reads of the engine plugins.
 */
public class GamebaseJsonUtil {
    /** The string at key, or null where the key is missing or JSON null. */
    public static String optString(JSONObject object, String key) {
        if (object == null || object.isNull(key)) {
            return null;
        }
        return object.optString(key);
    }
}
