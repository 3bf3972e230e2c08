package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * Watches a Vungle interstitial that plays no video: its payload's markup, which the extractor on the holder read,
 * is the creative checked on load; shown, its activity is the one the fullscreen features watch.
 */
class VungleInterstitialHandler(adNetworkParams: AdHolder) : AdNetworkWrapperBase(
    adNetworkParams,
    FeatureManager(
        AdDataParams(
            adNetworkParams.eventBus,
            adNetworkParams.scope,
            AdSdk.VUNGLE,
            listOf(VUNGLE_ACTIVITY),
            AdFormat.INTERSTITIAL,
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
        val extractor = getParams().loader as? VungleAdMediatorData ?: return
        adObject = VungleAdAdapter(adView, getPackageNames(), ad, AdFormat.INTERSTITIAL, extractor, getEventListener())
    }

    override fun onAdLoaded(adObject: Any?) {
        this.adObject?.onAdLoaded(adObject)
        super.onAdLoaded(adObject)
    }

    override fun onAdDisplayed(adObject: Any?) {
        super.onAdDisplayed(adObject)
        val activity = ForegroundActivityTracker.getCurrentActivity()
        if (activity != null && activity.javaClass.name == VUNGLE_ACTIVITY) {
            this.adObject?.setActivity(activity)
            getEventListener().post(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity)
        }
    }

    private companion object {
        const val VUNGLE_ACTIVITY = "com.vungle.ads.internal.ui.VungleActivity"
    }
}
