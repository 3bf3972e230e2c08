package p.haeg.adnetwork

import org.json.JSONException
import org.json.JSONObject

/**
 * A GAM ad is Prebid's when the game handed a Prebid object with it and GAM's response carries, among the
 * request's targeting, the cache id of Prebid's bid: the bid is then read by that id.
 */
class PrebidBidderFactory(private val adHolder: AdHolder) : AdResultConverter {
    override fun convert(input: AdAdapter<*>?): BidderFactory? {
        if (AdObjectProvider.getObject(adHolder) == null) return null
        val cacheId = gamTargeting(input)?.optString(PREBID_CACHE_ID).orEmpty()
        return if (cacheId.isEmpty()) null else BidderAdFactory(cacheId)
    }

    companion object {
        const val PREBID_CACHE_ID = "hb_cache_id"

        /** The targeting that GAM's response carries, as the GAM request (AdMetaDataExtractorImpl) read it. */
        @JvmStatic
        fun gamTargeting(request: AdAdapter<*>?): JSONObject? = (request?.getData() as? String)?.let {
            try {
                JSONObject(it)
            } catch (e: JSONException) {
                null
            }
        }
    }
}
