/*
 * Read-only view over a request's data map, with typed getters that cast the stored value to the
 * requested type.
 */
package com.ixrorio.android.id.unity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.ixrorio.android.id.unity.json.JsonHolder;

public class ActionParams {
    private final Map<String, Object> values;

    public ActionParams(Map<String, Object> values) {
        this.values = values;
    }

    /**
     * Converts the JSON object to a map through JsonHolder, so the value types the getters see are
     * the ones toMap produces.
     */
    public ActionParams(JSONObject json) throws JSONException {
        this(new JsonHolder(json).toMap());
    }

    public Object get(String key) {
        return values.get(key);
    }

    /**
     * The default applies only when the key is absent or maps to null; any other non-Integer value
     * throws ClassCastException, and getBoolean follows the same rule.
     */
    public int getInt(String key, int defaultValue) {
        Integer value = (Integer) get(key);

        return (value != null)? value : defaultValue;
    }

    /**
     * Returns null for a missing key and throws ClassCastException if the value is not a String.
     */
    public String getString(String key) {
        return (String) get(key);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Boolean value = (Boolean) get(key);

        return (value != null)? value : defaultValue;
    }
}
