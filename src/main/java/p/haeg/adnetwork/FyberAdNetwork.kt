package p.haeg.adnetwork

import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.AdSdk
import java.lang.ref.WeakReference

/**
 * DT Exchange (Fyber) interstitials and rewarded ads: the ad spot is found through DT Exchange's
 * spot manager. Interstitials go to FyberAdFactory; a rewarded video to the VAST handler, any
 * other rewarded ad to the MRAID handler.
 */
class FyberAdNetwork(private val adNetworkParams: AdHolder) : AbstractAdNetwork() {
    override fun getAdNetworkParams(): AdHolder = adNetworkParams

    override fun createAdObject(): Any? = adNetworkParams.adView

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
        return if (handler.isVideoAd) FyberRewardedAdapter2(adNetworkParams) else FyberRewardedAdapter3(adNetworkParams)
    }
}
