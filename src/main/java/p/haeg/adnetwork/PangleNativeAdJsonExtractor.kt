/*
 * Turns a native ad into JSON in one of two ways: toJson builds it from the ad's own fields, while
 * extractJson returns whatever JSON the adapter already holds.
 */
package p.haeg.adnetwork

import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd
import org.json.JSONException
import org.json.JSONObject

class PangleNativeAdJsonExtractor : JsonAdExtractor {

    @Throws(JSONException::class)
    override fun toJson(nativeAd: Any): JSONObject? {
        val pagNativeAd = nativeAd as? PAGNativeAd

        // The result is null when the object is not a PAGNativeAd or has no nativeAdData.
        return pagNativeAd?.nativeAdData?.let { nativeAdData ->
            JSONObject().apply {
                put("icon", nativeAdData.icon.imageUrl)
                put("description", nativeAdData.description)
                put("title", nativeAdData.title)
                put("buttonText", nativeAdData.buttonText)
                put("mediaType", nativeAdData.mediaType.name)
            }
        }
    }

    override fun extractJson(
        nativeAd: Any,
        adAdapter: AdAdapter<*>?,
    ): JSONObject? {
        // nativeAd is ignored here, and adapter data that is not a JSONObject gives null.
        return (adAdapter?.data as? JSONObject)
    }
}
