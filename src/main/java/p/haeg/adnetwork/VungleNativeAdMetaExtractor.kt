/*
 * Turns a native ad into JSON of its texts and rating, or hands back JSON an adapter already
 * extracted.
 */
package p.haeg.adnetwork

import com.vungle.ads.NativeAd
import org.json.JSONObject

class VungleNativeAdMetaExtractor :
    JsonAdExtractor {
    override fun toJson(nativeAd: Any): JSONObject? {
        // Null when ClassChecker reports the native ad class unavailable; an object of another
        // type yields an empty JSONObject.
        return if (ClassChecker.isClassAvailable("com.vungle.ads.NativeAd")) {
            JSONObject().apply {
                (nativeAd as? NativeAd)?.let {
                    put("description", it.getAdBodyText())
                    put("title", it.getAdTitle())
                    put("action_text", it.getAdCallToActionText())
                    put("ad_start_rating", it.getAdStarRating())
                    put("sponsored_text", it.getAdSponsoredText())
                }
            }
        } else null
    }

    /**
     * Ignores nativeAd and returns the adapter's data only when it is a JSONObject.
     */
    override fun extractJson(nativeAd: Any, adapter: AdAdapter<*>?): JSONObject? {
        return (adapter?.data as? JSONObject)?.let { it }
    }
}
