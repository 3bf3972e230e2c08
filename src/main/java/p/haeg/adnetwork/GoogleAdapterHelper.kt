package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk

/**
 * Hands on an ad that Google's SDK rendered inside another network's ad (GAM's own banner in a Prebid banner whose
 * GAM event handler let GAM win): it is watched as the game's GAM ad, with the game's listener and bids.
 */
class GoogleAdapterHelper(private val params: MediationParams) {
    fun handleAd(ad: Any) {
        val wrapper = AdWrapperFactory.create(MediationParams(AdSdk.GAM, params.adFormat, ad, params.ahListener, null, params.inAppBidding))
        // The banner has loaded already: the wrapper handles the load it missed.
        (wrapper as? AdMobBannerAdapter)?.loadBannerAd(null)
    }
}
