/*
 * Turns a native ad into a JSONObject in two ways: reading fields from an AppLovin MaxAd, or
 * taking the JSON an adapter already holds and making sure its OpenRTB object sits under "native".
 */
package p.haeg.adnetwork

import com.applovin.mediation.MaxAd
import org.json.JSONObject

class MaxNativeAdJsonConverter : JsonAdExtractor {
    override fun toJson(nativeAd: Any): JSONObject {
        return JSONObject().apply {
            (nativeAd as? MaxAd)?.let {
                it.nativeAd?.let {
                    it.icon?.let {
                        put("icon", it.uri)
                    }
                    put("advertiser", it.advertiser)
                    put("body", it.body)
                    put("callToActionText", it.callToAction)
                    put("mediaContentAspectRatio", it.mediaContentAspectRatio)
                    put("title", it.title)
                }
                put("dspName", it.dspName)
                put("dspId", it.dspId)
                put("networkName", it.networkName)
                put("networkPlacement", it.networkPlacement)
                put("placement", it.placement)
                put("revenue", it.revenue)
                put("revenuePrecision", it.revenuePrecision)
                put("adReviewCreativeId", it.adReviewCreativeId)
                // Size is written as width and height joined by "x", for example 320 and 50 give
                // "320x50".
                put("size", "${it.size.width}x${it.size.height}")
            }
        }
    }

    override fun extractJson(nativeAd: Any, response: AdAdapter<*>?): JSONObject? {
        // The nativeAd argument is ignored; null comes back unless the adapter's data is a
        // JSONObject.
        return if (response != null && response.getData() is JSONObject) {
            resolveNativeObject(response.getData() as JSONObject)
        } else null
    }

    // Walks "ortb_response.value.native"; when the last key is missing, the reached object is wrapped under it.
    fun resolveNativeObject(json: JSONObject): JSONObject {
        try {
            var current: JSONObject = json
            val path = "ortb_response.value.native"
            val keys = path.split(".")

            // A missing "ortb_response" or "value" does not stop the walk; later keys are looked
            // up on the last object reached, but only a reached "value" is wrapped.
            keys.forEachIndexed { index, key ->
                if (current.has(key)) {
                    current = current.getJSONObject(key)
                } else if (index == keys.lastIndex && json.getJSONObject(keys[0]).opt(keys[1]) === current) {
                    // Replaces "value" with {"native": oldValue}, so
                    // {"ortb_response":{"value":{"assets":[]}}} becomes
                    // {"ortb_response":{"value":{"native":{"assets":[]}}}}.
                    json.getJSONObject(keys[0])
                        .put(keys[1], JSONObject().put(keys[2], current))
                    return json
                }
            }
        } catch (ex: Exception) {
            // A non-object value on the path throws here, and the input is returned unchanged.
            Logger.logException(ex)
        }
        return json
    }
}
