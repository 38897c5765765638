package com.cynovio.android.unity.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides methods to perform the JSON APIs safely.
 */
public class JsonUtils {

    /**
     * Static helpers only; no instances.
     */
    private JsonUtils() {
    }

    /**
     * Produces a {@link JSONObject} containing the specified key-value mapping.
     *
     * @param object The JSON object in which the specified name-value mapping is put.
     * @param name   The name for the JSON object.
     * @param value  The value of the JSON object to be set.
     * @return A {@link JSONObject} that contains the specified name-value mapping.
     */
    public static JSONObject putStringSafe(JSONObject object,
                                           String name,
                                           String value) {
        // A null value is stored as the empty string.
        return putStringSafe(object, name, value, "");
    }

    /**
     * Produces a {@link JSONObject} containing the specified key-value mapping.
     *
     * @param object       The JSON object in which the specified name-value mapping is put.
     * @param name         The name for the JSON object.
     * @param value        The value of the JSON object to be set.
     * @param defaultValue The default value of the JSON object when the actual value is null.
     * @return A {@link JSONObject} that contains the specified name-value mapping.
     */
    public static JSONObject putStringSafe(JSONObject object,
                                           String name,
                                           String value,
                                           String defaultValue) {
        // A JSONException is swallowed and the same object is returned either way, so calls can be
        // chained. If defaultValue is also null, org.json removes any existing mapping for the
        // name.
        try {
            object.put(name, value != null ? value : defaultValue);
        } catch (JSONException e) {
            // nothing to do.
        }

        return object;
    }

    /**
     * Produces a {@link JSONObject} containing the specified key-value mapping.
     *
     * @param object The JSON object in which the specified name-value mapping is put.
     * @param name   The name for the JSON object.
     * @param value  The value of the JSON object to be set.
     * @return A {@link JSONObject} that contains the specified name-value mapping.
     */
    public static JSONObject putLongSafe(JSONObject object, String name, long value) {
        try {
            // A failed put leaves the object unchanged, with no error reported.
            object.put(name, value);
        } catch (JSONException e) {
            // nothing to do.
        }

        return object;
    }

    /**
     * Produces a {@link JSONObject} containing the specified key-value mapping.
     *
     * @param object The JSON object in which the specified name-value mapping is put.
     * @param name   The name for the JSON object.
     * @param value  The value of the JSON object to be set.
     * @return A {@link JSONObject} that contains the specified name-value mapping.
     */
    public static JSONObject putFloatSafe(JSONObject object, String name, float value) {
        try {
            // The float is widened to double, so the stored value carries float precision: 0.1f is
            // stored as 0.10000000149011612. NaN or infinite values make put throw, so the name is
            // left unset or keeps its previous value.
            object.put(name, (double) value);
        } catch (JSONException e) {
            // nothing to do.
        }

        return object;
    }

    /**
     * Produces a {@link JSONObject} containing the specified key-value mapping.
     *
     * @param object The JSON object in which the specified name-value mapping is put.
     * @param name   The name for the JSON object.
     * @param value  The value of the JSON object to be set.
     * @return A {@link JSONObject} that contains the specified name-value mapping.
     */
    public static JSONObject putBooleanSafe(JSONObject object, String name, boolean value) {
        try {
            // A failed put leaves the object unchanged.
            object.put(name, value);
        } catch (JSONException e) {
            // nothing to do.
        }

        return object;
    }

    /**
     * Produces a {@link JSONObject} containing the specified key-value mapping.
     *
     * @param object The JSON object in which the specified name-value mapping is put.
     * @param name   The name for the JSON object.
     * @param value  The value of the JSON object to be set.
     * @return A {@link JSONObject} that contains the specified name-value mapping.
     */
    public static JSONObject putJSONObjectSafe(JSONObject object,
                                               String name,
                                               JSONObject value) {
        try {
            // A null value removes any existing mapping for the name rather than storing JSON
            // null.
            object.put(name, value);
        } catch (JSONException e) {
            // nothing to do.
        }

        return object;
    }

    /**
     * Returns the value mapped by {@code name} if it exists coercing it if necessary, or {@code defaultValue} if no such mapping
     * exists.
     *
     * @param object       The JSON object to get the value.
     * @param name         The name for the JSON object.
     * @param defaultValue The value returned when no such mapping exists or it cannot be coerced.
     * @return The value mapped by name, or defaultValue if no such mapping exists.
     */
    public static boolean getBoolean(JSONObject object,
                                     String name,
                                     boolean defaultValue) {
        try {
            // The strings "true" and "false" are coerced, ignoring case. A missing name or any
            // other value returns defaultValue.
            return object.getBoolean(name);
        } catch (JSONException e) {
            return defaultValue;
        }
    }
}
