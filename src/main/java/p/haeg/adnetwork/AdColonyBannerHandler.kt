package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * Watches an AdColony banner: the trackers find the creative's WebView in the banner view AdColony
 * filled, and the banner's creative id is read where its config says.
 */
class AdColonyBannerHandler(adNetworkParams: AdHolder) : AdNetworkWrapperBase(
    adNetworkParams,
    FeatureManager(
        AdDataParams(
            adNetworkParams.eventBus,
            adNetworkParams.scope,
            AdSdk.ADCOLONY,
            emptyList(),
            AdFormat.BANNER,
            adNetworkParams.getMediatorData().adSdkOrigin,
            adNetworkParams.getMediatorData().placementId,
            null
        )
    ),
    false
) {
    init {
        bindAdWithType(adNetworkParams.adView, adNetworkParams.getMediatorData(), null, null)
    }

    override fun bindAd(adView: Any?, ad: AdContainer) {
        val config = AdSdkRegistry.getInstance().getAdapter(AdSdk.ADCOLONY, AdFormat.BANNER) as AdColonyAdConfig
        adObject = AdColonyAdapter(adView, null, ad, CidSource(AdFormat.BANNER, config, ReflectionId.UNCACHEABLE), getEventListener())
    }
}
