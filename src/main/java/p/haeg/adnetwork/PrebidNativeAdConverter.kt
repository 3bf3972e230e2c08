/*
 * Turns native ads into JSON. toJson handles only PrebidNativeAd and returns null for anything
 * else. extractJson ignores the ad and returns the adapter's data when that data is a JSONObject.
 */
package p.haeg.adnetwork

import org.json.JSONObject
import org.prebid.mobile.PrebidNativeAd

internal class PrebidNativeAdConverter : JsonAdExtractor {
    /**
     * Converts the given native ad object to a JSONObject.
     */
    override fun toJson(nativeAd: Any): JSONObject? {
        return when (nativeAd) {
            is PrebidNativeAd -> convertPrebidAd(nativeAd)
            else -> null
        }
    }

    override fun extractJson(nativeAd: Any, adAdapter: AdAdapter<*>?): JSONObject? {
        return (adAdapter?.getData() as? JSONObject)
    }

    fun convertPrebidAd(ad: PrebidNativeAd): JSONObject? {
        try {
            val obj = JSONObject()
            obj.put("icon", ad.iconUrl)
            obj.put("title", ad.title)
            // The "body" key carries sponsoredBy; the description goes under its own key.
            obj.put("body", ad.sponsoredBy)
            obj.put("callToActionText", ad.callToAction)
            obj.put("description", ad.description)
            obj.put("imageUrl", ad.imageUrl)

            // Image URLs are keyed "0", "1" and so on in list order, and an empty list adds none.
            ad.images.forEachIndexed { index, nativeImage ->
                obj.put(index.toString(), nativeImage.url)
            }

            return obj
        } catch (e: Exception) {
            Logger.logException(e)
            return null
        }
    }

}
