/*
 * Creates a Prebid adapter for a GAM ad only when bidding data and an ad object both exist,
 * installing a BidderAdProvider tagged with bidderUUID as the holder's loader.
 */
package p.haeg.adnetwork

import java.lang.ref.WeakReference

class GamPrebidBidderFactory(
    private val bidderUUID: String
) : BidderFactory {

    override fun createAdapter(adNetworkParams: AdHolder): AdInstance? {
        val bidding = adNetworkParams.bidding
        if (bidding == null) return null
        val adObject = AdObjectProvider.getObject(adNetworkParams)
        if (adObject == null) return null

        val delegateLoader = BidderAdProvider(adNetworkParams, bidderUUID)
        adNetworkParams.setLoader(delegateLoader)
        delegateLoader.setAdObject(WeakReference<Any>(adObject))

        // When no ad is available the result is null, yet the new loader stays set on the holder.
        return if (delegateLoader.isAdAvailable()) {
            GamBidderFactory.createPrebidAdapter(adNetworkParams)
        } else {
            null
        }
    }
}
