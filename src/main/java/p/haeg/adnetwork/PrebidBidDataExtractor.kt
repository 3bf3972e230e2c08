package p.haeg.adnetwork

import java.lang.ref.WeakReference

/**
 * Reads, from the Prebid object, the bid whose impression id is the one the ad's server names (Prebid's cache id
 * in GAM's targeting): its creative id and markup, typed VAST, JSON or MRAID.
 */
class PrebidBidDataExtractor(adNetworkParams: AdHolder, private val bidderUuid: String) :
    PrebidBaseAdapter(adNetworkParams) {

    /** setAdReference, as the bidder factories call it. */
    fun extractData(adView: WeakReference<Any>) = setAdReference(adView)

    fun setAdObject(adView: WeakReference<Any>) = setAdReference(adView)

    override fun setAdReference(adView: WeakReference<Any>) {
        try {
            loadBids(adView, bidderUuid)
        } catch (e: Exception) {
            Logger.logException(e)
        }
    }

    /** Whether the bid was found in the Prebid object's response. */
    fun isAdAvailable(): Boolean = dataType != DataType.UNKNOWN

    /** A VAST creative: the GAM banner plays Prebid's video. */
    fun matchesAdapter4(): Boolean = isVast

    /** A JSON creative: the GAM banner renders Prebid's native assets. */
    fun matchesAdapter3(): Boolean = isJson
}

/** The name the second bidder factory gives it. */
typealias BidderAdProvider = PrebidBidDataExtractor
