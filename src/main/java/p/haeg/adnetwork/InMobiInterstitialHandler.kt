package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * Watches an InMobi interstitial (also when InMobi serves it as a rewarded ad): the creative is
 * read from the ad server's JSON that the InMobiInterstitial holds, and a blocked ad is closed
 * once InMobi's ad activity comes to the front.
 */
class InMobiInterstitialHandler(adNetworkParams: AdHolder) : AdNetworkWrapperBase(
    adNetworkParams,
    FeatureManager(
        AdDataParams(
            adNetworkParams.eventBus,
            adNetworkParams.scope,
            AdSdk.INMOBI,
            listOf("com.inmobi.ads.rendering.InMobiAdActivity"),
            adNetworkParams.getMediatorData().adFormat,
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
        adObject = InMobiInterstitialAd(
            adView, getPackageNames(), ad,
            AdSdkRegistry.getInstance().getAdapter(AdSdk.INMOBI, AdFormat.INTERSTITIAL) as? InMobiInterstitialConfig, getEventListener()
        )
    }
}
