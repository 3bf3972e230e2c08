/*
 * Builds a banner adapter for a bidding ad: resolves the ad, attaches a new bid data extractor to
 * the params, runs it, and lets its result pick the adapter class.
 */
package p.haeg.adnetwork

import java.lang.ref.WeakReference

class BidderAdFactory(val bidderUuid: String) : BidderFactory {
    override fun createAdapter(adNetworkParams: AdHolder): AdInstance? {
        adNetworkParams.bidding ?: return null
        val gamAd = PrebidAdResolver.resolve(adNetworkParams) ?: return null
        val loader = PrebidBidDataExtractor(adNetworkParams, bidderUuid)
        adNetworkParams.setLoader(loader)
        loader.extractData(WeakReference(gamAd))
        // Checked in order, so a loader matching both checks gets the VAST adapter.
        return when {
            loader.matchesAdapter4() -> PrebidGamVastBannerAdapter(adNetworkParams)
            loader.matchesAdapter3() -> PrebidGamJsonBannerAdapter(adNetworkParams)
            else -> PrebidGamBannerAdapter(adNetworkParams)
        }
    }
}
