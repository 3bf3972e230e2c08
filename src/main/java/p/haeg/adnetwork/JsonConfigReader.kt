/*
 * Reads typed values from the JSON object supplied by a BaseJsonConfig. Every reader is
 * synchronized on this instance. A missing key yields either the caller's default or a fixed
 * fallback: false, 0.0, 0, an empty string, or a new empty array or object.
 */
package p.haeg.adnetwork

import org.json.JSONArray
import org.json.JSONObject

class JsonConfigReader(val baseJsonConfig: BaseJsonConfig) {

    val json: JSONObject
        /**
         * Calls json() on each access rather than caching its result here.
         */
        @Synchronized get() = baseJsonConfig.json()

    @Synchronized
    fun optInt(key: String?, default: Int): Int {
        return json.optInt(key, default)
    }

    @Synchronized
    fun optLong(key: String?, default: Long): Long {
        return json.optLong(key, default)
    }

    @Synchronized
    fun optString(key: String?, default: String): String {
        return json.optString(key, default)
    }

    @Synchronized
    fun optBoolean(key: String?): Boolean {
        return json.optBoolean(key, false)
    }

    @Synchronized
    fun optDouble(key: String?): Double {
        return json.optDouble(key, 0.0)
    }

    @Synchronized
    fun optJsonArray(key: String?): JSONArray {
        // A missing or non-array value gives a fresh empty JSONArray, so callers never receive
        // null.
        return json.optJSONArray(key) ?: JSONArray()
    }

    @Synchronized
    fun optJsonObject(key: String?): JSONObject {
        return json.optJSONObject(key) ?: JSONObject()
    }

    @Synchronized
    fun optLongValue(key: String?): Long {
        return json.optLong(key, 0)
    }

    @Synchronized
    fun optStringValue(key: String?): String {
        return json.optString(key, "")
    }
}
