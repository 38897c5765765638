package com.pridalio.android.gamebase.base;

import com.google.gson.Gson;

/** Base of the JSON value objects: parsed from and printed as JSON by field name. */
public class ValueObject {
    private static final Gson GSON = new Gson();

    /** Null for null or malformed JSON. */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    public String toJsonString() {
        return GSON.toJson(this);
    }

    @Override
    public String toString() {
        return GSON.toJson(this);
    }
}
