/*
 * Turns a BidMachine NativeAd into a flat JSONObject of its texts, video flag and image URLs, and
 * reads such a JSON back from an adapter's data; BidMachineNativeAdData stores the toJson result
 * and returns it from getData, which extractJson reads.
 */
package p.haeg.adnetwork

import io.bidmachine.nativead.NativeAd
import org.json.JSONException
import org.json.JSONObject

class BidMachineNativeJsonParser : JsonAdExtractor {

    @Throws(JSONException::class)
    override fun toJson(ad: Any): JSONObject? {
        if (ClassChecker.isAvailable("io.bidmachine.nativead.NativeAd") && ad is NativeAd) {
            return JSONObject().apply {
                put("title", ad.title)
                put("description", ad.description)
                put("action", ad.callToAction)
                put("has_video", ad.hasVideo())
                // The icon and image keys appear only when the asset and its remoteUrl are both
                // non-null.
                ad.icon?.remoteUrl?.let { put("icon", it) }
                ad.mainImage?.remoteUrl?.let { put("image", it) }
            }

        }
        return null
    }

    override fun extractJson(
        nativeAd: Any,
        adAdapter: AdAdapter<*>?
    ): JSONObject? {
        return adAdapter?.getData() as? JSONObject
    }
}
