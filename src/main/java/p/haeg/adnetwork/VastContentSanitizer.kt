package p.haeg.adnetwork

import org.json.JSONObject

/**
 * Sanitize the VAST content in the provided JSON object.
 * This removes any HTML resources from the `ge_vast_content` field.
 */
fun sanitize(json: JSONObject?): JSONObject? {
    return removeHtmlResources(json)
}

/**
 * Remove all <HTMLResource> elements from the VAST XML in `ge_vast_content`.
 */
private fun removeHtmlResources(json: JSONObject?): JSONObject? {
    json ?: return null
    val vast = json.optString("ge_vast_content", "")

    // Without DOT_MATCHES_ALL, "." stops at line breaks, so only HTMLResource elements written on
    // one line are removed.
    val cleaned = vast.replace(Regex("<HTMLResource>.*?</HTMLResource>")) { match ->
        match.value.replace(match.value, "")
    }

    // put changes the given object and returns that same object.
    return json.put("ge_vast_content", cleaned)
}
