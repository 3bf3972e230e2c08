package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.AdActivity

/** Watches a loaded AdMob rewarded ad: its data holder tells who served it, the trackers check the creative. */
internal class AdObjectHandler(adNetworkParams: AdHolder) : AdNetworkWrapperBase(
    adNetworkParams,
    FeatureManager(
        AdDataParams(
            adNetworkParams.eventBus,
            adNetworkParams.scope,
            AdSdk.ADMOB,
            listOf(AD_ACTIVITY),
            AdFormat.REWARDED,
            adNetworkParams.getMediatorData().adSdkOrigin,
            adNetworkParams.getMediatorData().placementId,
            null
        )
    ),
    false
) {
    init {
        bindAdWithType(adNetworkParams.adView, adNetworkParams.getMediatorData(), AdDataSource.REWARDED_AD_JSON, null)
    }

    override fun bindAd(adView: Any?, ad: AdContainer) {
        adObject = AdMobRewardedAd(adView, getPackageNames(), ad, getEventListener())
    }

    /** A shown rewarded ad is in AdMob's activity, which the fullscreen features watch. */
    override fun onAdDisplayed(adObject: Any?) {
        super.onAdDisplayed(adObject)
        if (!ClassChecker.isAvailable(AD_ACTIVITY)) return
        val activity = ForegroundActivityTracker.getCurrentActivity()
        if (activity is AdActivity) {
            this.adObject?.setActivity(activity)
            getEventListener().post(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity)
        }
    }

    private companion object {
        const val AD_ACTIVITY = "com.google.android.gms.ads.AdActivity"
    }
}
