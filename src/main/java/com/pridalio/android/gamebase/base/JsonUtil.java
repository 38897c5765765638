package com.pridalio.android.gamebase.base;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JSON conversions of Gamebase: org.json objects to and from plain maps and lists.
 */
public class JsonUtil {
    /** A JSON object (null: none) as a mutable map; nested objects and arrays become maps and lists. */
    public static Map<String, Object> toMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        if (json == null) {
            return map;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(json.get(key)));
        }
        return map;
    }

    /** JSON text as a mutable map; null text is a JSONException. */
    public static Map<String, Object> toMap(String json) throws JSONException {
        if (json == null) {
            throw new JSONException("null JSON text");
        }
        return toMap(new JSONObject(json));
    }

    public static Object toJSONObject(Map<?, ?> map) {
        return new JSONObject(map);
    }

    /** A map, collection or value object as JSON text. */
    public static String toJSONString(Object value) {
        if (value instanceof Map) {
            return new JSONObject((Map<?, ?>) value).toString();
        }
        if (value instanceof java.util.Collection) {
            return new JSONArray((java.util.Collection<?>) value).toString();
        }
        return value instanceof ValueObject ? ((ValueObject) value).toJsonString() : String.valueOf(value);
    }

    public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
        return toMap(json);
    }

    /** A map as a JSON object's text; nested maps and collections become objects and arrays. */
    public static String toJsonString(Map<String, Object> map) {
        return new JSONObject(map).toString();
    }

    /** An object's fields as indented JSON text (Gson, so @SerializedName names apply). */
    public static String toJsonPretty(Object value) {
        return new com.google.gson.GsonBuilder().setPrettyPrinting().create().toJson(value);
    }

    /** Null for malformed JSON. */
    public static <T> T fromJson(String json, Class<T> type) {
        return ValueObject.fromJson(json, type);
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
