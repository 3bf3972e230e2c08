package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * Watches a DT Exchange (Fyber) interstitial whose ad spot was found: its data holder reads the
 * spot's response (the MRAID HTML, or the VAST that the enricher unwraps), and once the ad shows,
 * the creative's WebView in DT Exchange's activity.
 */
open class FyberActiveAd(adNetworkParams: AdHolder) : AdNetworkWrapperBase(
    adNetworkParams,
    FeatureManager(
        AdDataParams(
            adNetworkParams.eventBus,
            adNetworkParams.scope,
            AdSdk.FYBER,
            FyberRewardedMraidHandler.activityClassNames,
            AdFormat.INTERSTITIAL,
            adNetworkParams.getMediatorData().adSdkOrigin,
            adNetworkParams.getMediatorData().placementId,
            null
        )
    )
) {
    init {
        initialize(adNetworkParams.adView, adNetworkParams.getMediatorData(), VastContentEnricher())
    }

    override fun bindAd(adView: Any?, ad: AdContainer) {
        adObject = FyberAdContainer(adView, getPackageNames(), ad, getHolder().loader as NativeAdHandler, eventBus)
    }

    override fun onAdDisplayed(adObject: Any?) {
        super.onAdDisplayed(adObject)
        val activity = ActivityProvider.getCurrentActivity() ?: return
        if (activity.javaClass.name !in getPackageNames().orEmpty()) return
        this.adObject?.setActivity(activity)
        eventBus.post(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity)
        WebViewFinder.find(activity.window.decorView)?.let { getJsWrapperFlow().attach(it) }
    }
}
