package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * Watches an InMobi banner: its data holder reads the ad server's JSON that the banner holds, and
 * the trackers find the creative's WebView in the banner.
 */
class InMobiBannerHandler(adNetworkParams: AdHolder) : AdNetworkWrapperBase(
    adNetworkParams,
    FeatureManager(
        AdDataParams(
            adNetworkParams.eventBus,
            adNetworkParams.scope,
            AdSdk.INMOBI,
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
        adObject = InMobiBannerWrapper(adView, ad, AdSdkRegistry.getInstance().getAdapter(AdSdk.INMOBI, AdFormat.BANNER) as? InMobiBannerConfig)
    }
}
