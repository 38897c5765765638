/*
 * Converts data between Kotlin collections and org.json objects in both directions. wrap
 * recursively turns maps and iterables into JSONObject and JSONArray, and toJsonString serializes
 * the result. toMap, parseMap, getMap and toNativeList go the other way through unwrap, which maps
 * JSONObject.NULL to null. The deprecated toMapLegacy and toList recurse the same way but leave
 * JSONObject.NULL in place.
 */
package com.pridalio.android.hangameid.util

import org.json.JSONArray
import org.json.JSONObject

@Suppress("unused")
class JsonUtil {

    companion object JsonHelper {

        fun isEmpty(jsonObject: JSONObject): Boolean {
            // names() returns null only when the object has no keys, so any object with at least
            // one key reports false.
            return jsonObject.names() == null
        }

        fun wrap(anyData: Any?): Any? {
            return when (anyData) {
                is Map<*, *> -> JSONObject().apply {
                    // Keys are stringified through the template, so keys 1 and "1" write to the
                    // same name, and whichever comes later in iteration wins.
                    anyData.keys.forEach { key ->
                        put("$key", wrap(anyData[key]))
                    }
                }
                is Iterable<*> -> JSONArray().apply {
                    for (v in anyData) {
                        put(wrap(v))
                    }
                }
                else -> anyData
            }
        }

        fun toJsonString(anyData: Any?): String? {
            // A null input gives null rather than the text "null". A scalar such as 5 gives "5",
            // and a String comes back as its own text without quotes.
            return wrap(anyData)?.toString()
        }

        @Suppress("UNCHECKED_CAST")
        fun getMap(jsonObject: JSONObject, key: String): Map<String, Any?> {
            (jsonObject.getJSONObject(key)).let {
                // getJSONObject throws JSONException when the key is missing or does not hold an
                // object, so a missing key is never turned into an empty map.
                return toMap(it)
            }
        }

        @Suppress("UNCHECKED_CAST")
        fun toMap(jsonObject: JSONObject): Map<String, Any?> {
            // A new HashMap is built, so key order from the JSON is not kept. Nested objects and
            // arrays become maps and lists through unwrap.
            return HashMap<String, Any?>().apply {
                jsonObject.keys().forEach { key ->
                    this[key] = unwrap(jsonObject.get(key))
                }
            }
        }

        fun parseMap(jsonString: String): Map<String, Any?> {
            JSONObject(jsonString).let {
                return toMap(it)
            }
        }

        private fun unwrap(anyData: Any?): Any? {
            return when {
                // This is an identity check against the shared NULL sentinel, which is how
                // org.json stores an explicit JSON null.
                anyData === JSONObject.NULL -> null
                anyData is JSONObject -> toMap(anyData)
                anyData is JSONArray -> toNativeList(anyData)
                else -> anyData
            }
        }

        @Deprecated(message = "")
        fun putAllInto(jsonObject: JSONObject, map: Map<String, Any?>) {
            // putOpt does nothing when the value is null, so entries with null values are dropped
            // rather than stored as JSON null. Nested maps are not wrapped first.
            map.forEach { (key, value) ->
                jsonObject.putOpt(key, value)
            }
        }

        @Deprecated(message = "")
        fun toJsonObject(map: Map<String, Any?>?): JSONObject? {
            return map?.let {
                JSONObject().also { jsonObject ->
                    putAllInto(
                        jsonObject,
                        it
                    )
                }
            }
        }

        @Deprecated(message = "")
        @Suppress("UNCHECKED_CAST")
        fun toList(jsonArray: JSONArray): List<Any?> {
            // JSON null elements stay as the JSONObject.NULL sentinel object, so they are not
            // turned into Kotlin nulls.
            val list = mutableListOf<Any>()
            for (i in 0 until jsonArray.length()) {
                var value = jsonArray.get(i)
                when (value) {
                    is JSONObject -> value = toMapLegacy(value)
                    is JSONArray -> value = toList(value)
                }
                list.add(value)
            }
            return list
        }

        fun toNativeList(jsonArray: JSONArray): List<Any?> {
            val list = arrayListOf<Any?>()
            for (i in 0 until jsonArray.length()) {
                // Each element goes through unwrap, so nested values become maps and lists and
                // JSON null becomes a Kotlin null.
                jsonArray.get(i).let { list.add(unwrap(it)) }
            }
            return list
        }

        @Deprecated(message = "")
        fun toJsonStringFromMap(map: Map<String, Any?>?): String {
            // A null map makes toJsonObject return null, and the template then yields the text
            // "null" instead of a null result.
            return "${toJsonObject(map)}"
        }

        @Deprecated(message = "")
        @Suppress("UNCHECKED_CAST")
        fun toMapLegacy(jsonObject: JSONObject): Map<String, Any?> {
            val result = HashMap<String, Any?>()
            val iterator = jsonObject.keys()

            while (iterator.hasNext()) {
                val key = iterator.next()
                var value = jsonObject.get(key)
                when (value) {
                    is JSONObject -> value = toMapLegacy(value)
                    is JSONArray -> value = toList(value)
                }
                result.put(key, value)
            }

            return result
        }
    }
}
