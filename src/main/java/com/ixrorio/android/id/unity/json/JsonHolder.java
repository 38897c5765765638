/*
 * Wraps a single JSONObject or JSONArray and converts between it and plain Java maps and lists.
 * The Map and Collection constructors turn nested Maps and Lists into JSON recursively through
 * wrap, toJsonObject and toJsonArray. toMap and toList go the other way through unwrap, toMapValue
 * and toListValue. The accessors cast the stored value, so each must match what the holder was
 * built from.
 */
package com.ixrorio.android.id.unity.json;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHolder {
    /**
     * Holds either a JSONObject or a JSONArray, fixed at construction.
     */
    private final Object value;

    public JsonHolder() {
        this.value = new JSONObject();
    }

    public JsonHolder(JSONObject json) {
        this.value = json;
    }

    public JsonHolder(JSONArray array) {
        this.value = array;
    }

    public JsonHolder(Map<String, Object> map) throws JSONException {
        this(toJsonObject(map));
    }

    public JsonHolder(Collection<?> collection) throws JSONException {
        this(toJsonArray(collection));
    }

    /**
     * The text must be a JSON object, because array text makes the JSONObject constructor throw
     * JSONException.
     */
    public JsonHolder(String json) throws JSONException {
        this.value = new JSONObject(json);
    }

    /**
     * Throws ClassCastException when the holder wraps an array; asArray, toList and toMap follow
     * the same rule for their own types.
     */
    public JSONObject asObject() {
        return (JSONObject)value;
    }

    public JSONObject toJsonObject() {
        return asObject();
    }

    public JSONArray asArray() {
        return (JSONArray)value;
    }

    /**
     * Indents by two spaces, and if that fails, prints the error and returns the compact form.
     */
    @SuppressWarnings({"unused"})
    public String toPrettyString() {
        try {
            if (value instanceof JSONObject) {
                return ((JSONObject)value).toString(2);
            } else if (value instanceof JSONArray) {
                return ((JSONArray)value).toString(2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value.toString();
    }

    @Override
    public String toString() {
        return value.toString();
    }

    public List<Object> toList() throws JSONException {
        return toListValue((JSONArray)value);
    }

    public Map<String, Object> toMap() throws JSONException {
        return toMapValue((JSONObject)value);
    }

    private static List<Object> toListValue(JSONArray array) throws JSONException {
        List<Object> result = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            result.add(unwrap(array.get(i)));
        }
        return result;
    }

    private static Map<String, Object> toMapValue(JSONObject json) throws JSONException {
        Map<String, Object> result = new HashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = unwrap(json.get(key));
            result.put(key, value);
        }
        return result;
    }

    private static Object unwrap(Object value) throws JSONException {
        // JSON null becomes Java null, and nested objects and arrays become maps and lists, so
        // {"a":[1,null]} unwraps to {a=[1, null]}.
        if (value == JSONObject.NULL) return null;

        if (value instanceof JSONObject) {
            return toMapValue((JSONObject)value);
        } else if (value instanceof JSONArray) {
            return toListValue((JSONArray)value);
        }
        return value;
    }

    private static JSONObject toJsonObject(Map<String, Object> values) throws JSONException {
        JSONObject result = new JSONObject();
        for (String key : values.keySet()) {
            // In org.json, putting a null value removes the key, so map entries with null values
            // are left out of the result.
            result.put(key, wrap(values.get(key)));
        }
        return result;
    }

    private static JSONArray toJsonArray(Collection<?> values) throws JSONException {
        JSONArray result = new JSONArray();
        for (Object obj : values) {
            result.put(wrap(obj));
        }
        return result;
    }

    private static Object wrap(Object value) throws JSONException {
        // Only Map and List recurse, so a Set or other Collection nested in a value is passed to
        // org.json as it is.
        if (value instanceof Map) {
            return toJsonObject((Map<String, Object>)value);
        } else if (value instanceof List) {
            return toJsonArray((List<Object>)value);
        }
        return value;
    }
}
