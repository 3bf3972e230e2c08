/*
 * Pulls the prebid cache id from the ad view once at construction and hands it to bid loading
 * whenever an ad reference is set. If extraction failed or found nothing, bids load with an empty
 * string.
 */
package p.haeg.adnetwork

import android.util.ArrayMap

import java.lang.ref.WeakReference

class PrebidCacheIdAdapter(
    adNetworkParams: AdNetworkParams,
    private val adUUIDReflectionId: ReflectionId,
) : PrebidBaseAdapter(adNetworkParams) {

    private var cacheId: String? = null

    init {
        try {
            extractCacheId()
        } catch (e: Exception) {
            ErrorReporter.report(e)
        }
    }

    override fun setAdReference(adView: WeakReference<Any>) {
        try {
            loadBids(adView, cacheId ?: "")
        } catch (e: Exception) {
            // Collection failures are ignored
        }
    }

    fun extractCacheId() {
        val adObject = adnetworkParams.adView
        // Counts only when the lookup yields an ArrayMap holding a String under "hb_cache_id"; any
        // other shape, or no ad view, leaves cacheId null.
        cacheId = (adObject?.let {
            AdTagLoader.fetch(
                adUUIDReflectionId,
                it,
                "hb_cache_id",
                config?.getDetails()?.md,
            )
        }
            ?.rawResult() as? ArrayMap<*, *>)
            ?.get("hb_cache_id") as? String?
    }
}
