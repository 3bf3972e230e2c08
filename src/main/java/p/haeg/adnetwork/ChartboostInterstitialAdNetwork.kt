package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

/**
 * Chartboost interstitials: the Chartboost ad is found in the mediator's ad, its data read as for
 * a rewarded ad, and a VAST ad goes to the VAST handler, any other to the JSON handler.
 */
class ChartboostInterstitialAdNetwork(private val adNetworkParams: AdHolder) : AbstractAdNetwork() {
    override fun getAdNetworkParams(): AdHolder = adNetworkParams

    override fun createAdObject(): Any? = when (adNetworkParams.getMediatorData().adSdkOrigin) {
        AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX, AdSdk.ADMOST, AdSdk.GRAVITE -> ChartboostAdHelper.INSTANCE.createFullscreenAd(
            adNetworkParams.adView,
            (AdSdkRegistry.getInstance().getAdapter(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL) as? ChartboostInterstitial)?.objConfig?.md
        )
        else -> adNetworkParams.adView
    }

    override fun createParams(): AdLoader? = null

    override fun createHandler(): AdInstance {
        val config = AdSdkRegistry.getInstance().getAdapter(AdSdk.CHARTBOOST, AdFormat.REWARDED) as ChartboostRewardedConfig
        val adData = RewardedAdConfig(config)
        adData.attachAd(WeakReference(adNetworkParams.adView))
        adNetworkParams.loader = adData
        return if (adData.isVast) ChartboostInterstitialAdapter(adNetworkParams) else ChartboostInterstitialJsonHandler(adNetworkParams)
    }
}
