/*
 * Fills Prebid ad metadata from a bid response: loadBids fetches the response for an ad view, and
 * processBidResponse walks its seatbids until one bid's impid matches the given identifier.
 */
package p.haeg.adnetwork

import org.json.JSONArray
import org.json.JSONObject
import java.lang.ref.WeakReference

abstract class PrebidBaseAdapter(adNetworkParams: AdHolder) :
    PrebidMetaData(adNetworkParams) {

    fun loadBids(adView: WeakReference<Any>, identifier: String) {
        if (ClassChecker.isClassAvailable("org.prebid.mobile.rendering.networking.BaseNetworkTask")) {
            // Runs only while the data type is still unknown or no ad unit id is set; a response
            // that is not valid JSON makes the JSONObject constructor throw.
            if (dataType == DataType.UNKNOWN || adUnitId.isBlank()) {
                (extractUrlResponse(adView)?.let { response ->
                    JSONObject(response).let {
                        processBidResponse(it, identifier)
                    }
                })
            }
        }
    }

    fun findBidByImpId(bidsArray: JSONArray, impId: String): JSONObject? {
        for (i in 0 until bidsArray.length()) {
            val bid = bidsArray.optJSONObject(i) ?: continue
            if (impId == bid.optString("impid")) {
                // On the first match the creative id becomes the ad unit id and the adm markup is
                // parsed; impid "u1" with crid "c9" gives adUnitId "c9".
                adUnitId = bid.optString("crid")
                parseMarkup(bid.optString("adm"))
                return bid
            }
        }
        return null
    }

    fun processBidResponse(bidResponse: JSONObject, uuid: String) {
        val seatBids = bidResponse.optJSONArray("seatbid") ?: return

        for (seatBidIndex in 0 until seatBids.length()) {
            val seatBid = seatBids.optJSONObject(seatBidIndex)
            // A seatbid without a "bid" array is skipped, and the scan goes on to the next one.
            val bidsArray = seatBid.optJSONArray("bid") ?: continue
            val matchingBid = findBidByImpId(bidsArray, uuid)
            if (matchingBid != null) return
        }
    }
}
