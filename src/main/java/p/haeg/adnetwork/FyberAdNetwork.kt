package p.haeg.adnetwork

import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.AdSdk
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import java.lang.ref.WeakReference

/**
 * DT Exchange (Fyber) interstitials and rewarded ads: the ad spot is found through DT Exchange's
 * spot manager. Interstitials go to FyberAdFactory; a rewarded video to the VAST handler, any
 * other rewarded ad to the MRAID handler.
 */
class FyberAdNetwork(private val adNetworkParams: AdHolder) : AbstractAdNetwork() {
    override fun getAdNetworkParams(): AdHolder = adNetworkParams

    /** Under a mediator the ad spot is found in the mediator's ad; else the ad is the spot itself. */
    override fun createAdObject(): Any? = when (adNetworkParams.getMediatorData().adSdkOrigin) {
        AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX -> ReflectionHelper.findObjectByType(
            InneractiveAdSpot::class.java, adNetworkParams.adView,
            (AdSdkRegistry.getInstance().getAdapter(AdSdk.FYBER, AdFormat.INTERSTITIAL) as? FyberInterstitialConfig)?.objConfig?.md
        )
        else -> adNetworkParams.adView
    }

    override fun createParams(): AdLoader? = null

    override fun createHandler(): AdInstance =
        if (adNetworkParams.getMediatorData().adFormat == AdFormat.REWARDED) createRewarded()
        else FyberAdFactory().createInterstitial(adNetworkParams)

    private fun createRewarded(): AdInstance {
        val container = adNetworkParams.getMediatorData()
        val handler = NativeAdHandler(
            AdSdkRegistry.getInstance().getAdapter(AdSdk.FYBER, AdFormat.INTERSTITIAL) as FyberInterstitialConfig,
            container.adSdk, AdFormat.REWARDED, container.getSpotValue(FyberAdFactory().getSpotParamName(container.adSdk)),
            AdLookupProvider.FULLSCREEN
        )
        handler.setAdView(WeakReference(adNetworkParams.adView))
        adNetworkParams.loader = handler
        return if (handler.isVideoAd) FyberRewardedVastHandler(adNetworkParams) else FyberRewardedMraidHandler(adNetworkParams)
    }
}
