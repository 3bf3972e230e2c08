package p.haeg.adnetwork

import org.json.JSONException
import org.json.JSONObject

object AdJsonBuilder {

    /**
     * The first JSON object within md levels of adObject: a JSONObject field, or a String field holding
     * one. Only a field named me counts when me is given, and only JSON holding every key in keys.
     */
    @JvmStatic
    fun extractJson(refId: ReflectionId, adObject: Any?, me: String?, keys: List<String>?, md: Int?): JSONObject? {
        if (adObject == null) return null
        return ReflectionHelper.search(refId, adObject, md) { field, value ->
            if (me.isNullOrEmpty() || field.name == me) {
                toJson(value)?.takeIf { json -> keys.isNullOrEmpty() || keys.all { json.has(it) } }
            } else {
                null
            }
        }?.value
    }

    @JvmStatic
    fun build(refId: ReflectionId, adObject: Any?, me: String?, keys: List<String>?, md: Int?): JSONObject? =
        extractJson(refId, adObject, me, keys, md)

    private fun toJson(value: Any): JSONObject? = when {
        value is JSONObject -> value
        value is String && value.trimStart().startsWith("{") ->
            try {
                JSONObject(value)
            } catch (e: JSONException) {
                null
            }
        else -> null
    }
}
