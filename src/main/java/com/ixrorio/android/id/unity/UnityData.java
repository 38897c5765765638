/*
 * Mutable key-value payload handed to callbacks and turned into JSON through JsonHolder.
 */
package com.ixrorio.android.id.unity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.ixrorio.android.id.unity.json.JsonHolder;

public class UnityData {
    /**
     * Shared instance backed by one mutable map, so a put on it is seen by every user of EMPTY.
     */
    public static final UnityData EMPTY = new UnityData();

    private final Map<String, Object> data;

    public UnityData() {
        this(new HashMap<String, Object>());
    }

    /**
     * Keeps the given map itself, so later changes to that map show through.
     */
    public UnityData(Map<String, Object> data) {
        this.data = data;
    }

    public boolean containsKey(String key) {
        return data.containsKey(key);
    }

    public Object get(String key) {
        return data.get(key);
    }

    /**
     * A null value removes the key instead of storing null, so containsKey returns false for it
     * afterwards.
     */
    public void put(String key, Object value) {
        if (value != null) {
            data.put(key, value);
        } else {
            data.remove(key);
        }
    }

    public JSONObject toJson() throws JSONException {
        return new JsonHolder(data).toJsonObject();
    }

    @Override
    public String toString() {
        return "UnityData{" +
                "mData=" + data +
                '}';
    }
}
