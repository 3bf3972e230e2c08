package p.haeg.adnetwork

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/** Flattens an ad's JSON for the block rules: a nested value goes under its path, {"a":{"b":[x]}} gives {"a.b.0":x}. */
object AdJsonNormalizer {
    @JvmStatic
    @Throws(JSONException::class)
    fun normalize(json: JSONObject): JSONObject = JSONObject().also { flatten("", json, it) }

    private fun flatten(path: String, value: Any?, into: JSONObject) {
        when (value) {
            is JSONObject -> value.keys().forEach { flatten(join(path, it), value.opt(it), into) }
            is JSONArray -> for (i in 0 until value.length()) flatten(join(path, i.toString()), value.opt(i), into)
            null, JSONObject.NULL -> Unit
            else -> into.put(path, value)
        }
    }

    private fun join(path: String, key: String) = if (path.isEmpty()) key else "$path.$key"
}
