/*
 * Converts between org.json values and plain Java collections or strings, and builds a Gson tree
 * from a default Provision. toMap, toList and fromJson call each other recursively. Nested objects
 * and arrays therefore become maps and lists at every depth, and JSON null becomes Java null.
 */
package com.pridalio.android.paycologin.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.pridalio.android.paycologin.log.Logger;
import com.pridalio.android.paycologin.model.user.Provision;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonUtils {

    private static final String TAG = "JsonUtils";

    public static JsonObject getProvisionByJson() {
        // Serializes a freshly constructed Provision, so the tree holds its default field values;
        // a non-object tree yields null.
        JsonElement test2 = new Gson().toJsonTree(new Provision(), new TypeToken<Provision>() {
        }.getType());
        if (!test2.isJsonObject()) {
            return null;
        }

        JsonObject asJsonObject = test2.getAsJsonObject();

        return asJsonObject;
    }

    public static String getJsonString(JSONObject json, String key) {
        String ret = "";
        ret = json.optString(key);

        // optString renders a JSON null as the text null and a missing key as the empty string.
        // Both cases, and a real value spelled null in any letter case, come back as the empty
        // string.
        if (ret == null || "null".equalsIgnoreCase(ret))
            ret = "";

        return ret;
    }

    public static Hashtable<String, String> makeHashtableByJsonStr(String jsonStr) {
        Hashtable<String, String> hashtable = new Hashtable<String, String>();

        try {
            if (!StringUtils.isBlank(jsonStr)) {
                // A non-object top-level value fails the cast and is caught, returning an empty
                // table. An exception partway through the loop keeps the pairs already copied.
                JSONObject jObject = (JSONObject) new JSONTokener(jsonStr).nextValue();

                Iterator<String> iter = jObject.keys();
                String key;

                while (iter.hasNext()) {
                    key = iter.next();
                    hashtable.put(key, jObject.getString(key));
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e);
        }

        return hashtable;
    }

    public static Map<String, Object> toMap(JSONObject jsonobj) {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = jsonobj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = jsonobj.opt(key);
            map.put(key, fromJson(value));
        }
        return map;
    }

    public static List<Object> toList(JSONArray array) {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.opt(i);
            list.add(fromJson(value));
        }
        return list;
    }

    private static Object fromJson(Object json) {
        // JSONObject.NULL is a sentinel compared by identity; turning it into null keeps it out of
        // maps and lists. Example: {a:[1,{b:null}]} becomes a map a -> [1, {b -> null}].
        if (json == JSONObject.NULL) {
            return null;
        } else if (json instanceof JSONObject) {
            return toMap((JSONObject) json);
        } else if (json instanceof JSONArray) {
            return toList((JSONArray) json);
        } else {
            return json;
        }
    }

    public static String optString(JSONObject json, String key) {
        // isNull is true for both a missing key and a JSON null, so either gives null, unlike
        // getJsonString, which gives the empty string.
        if (json.isNull(key)) {
            return null;
        } else {
            return json.optString(key, null);
        }
    }
}
