package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.AdActivity

/**
 * Watches a loaded AdMob or GAM rewarded ad: its data holder tells who served it (a GAM ad's holder also reads
 * its creative id and JSON as GAM's config says), the trackers check the creative.
 */
internal class GoogleRewardedHandler(adNetworkParams: AdHolder) : AdNetworkWrapperBase(
    adNetworkParams,
    FeatureManager(
        AdDataParams(
            adNetworkParams.eventBus,
            adNetworkParams.scope,
            adNetworkParams.getMediatorData().adSdk,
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
        adObject = if (ad.adSdk == AdSdk.GAM) {
            val config = AdSdkRegistry.getInstance().getAdapter(AdSdk.GAM, AdFormat.REWARDED) as GamRewardedConfig
            GamRewardedAd(adView, getPackageNames(), ad, config, AdFormat.REWARDED, ReflectionId.GAM_REWARDED_JSON, getEventListener())
        } else {
            AdMobRewardedAd(adView, getPackageNames(), ad, getEventListener())
        }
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
