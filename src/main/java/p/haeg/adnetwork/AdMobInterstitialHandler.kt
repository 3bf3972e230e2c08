/*
 * Builds the feature manager of an AdMob interstitial with AdMob's AdActivity as the one watched
 * activity and binds an AdMobInterstitialAd made from the interstitial config when constructed. On
 * display, it hands the foreground AdActivity to that holder and posts it as
 * ON_AD_ACTIVITY_DISPLAYED.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.AdActivity

/** Watches a loaded AdMob interstitial: its data holder reads the ad, the trackers check the creative. */
class AdMobInterstitialHandler(adNetworkParams: AdHolder) : AdNetworkWrapperBase(
    adNetworkParams,
    FeatureManager(
        AdDataParams(
            adNetworkParams.eventBus,
            adNetworkParams.scope,
            AdSdk.ADMOB,
            listOf(AD_ACTIVITY),
            AdFormat.INTERSTITIAL,
            adNetworkParams.getMediatorData().adSdkOrigin,
            adNetworkParams.getMediatorData().placementId,
            null
        )
    ),
    false
) {
    /**
     * Declared above the init block so it is set before that block runs, since Kotlin runs
     * initializers and init blocks in source order.
     */
    private val config = AdSdkRegistry.getInstance().getAdapter(AdSdk.ADMOB, AdFormat.INTERSTITIAL) as AdMobInterstitialConfig

    init {
        bindAdWithType(adNetworkParams.adView, adNetworkParams.getMediatorData(), AdDataSource.INTERSTITIAL_AD_JSON, null)
    }

    override fun bindAd(adView: Any?, ad: AdContainer) {
        adObject = AdMobInterstitialAd(adView, getPackageNames(), ad, config, getEventListener())
    }

    /** A shown interstitial is in AdMob's activity, which the fullscreen features watch. */
    override fun onAdDisplayed(adObject: Any?) {
        super.onAdDisplayed(adObject)
        // The class name is checked first, so the AdActivity type test below is only reached when
        // AdMob's class is present.
        if (!ClassChecker.isAvailable(AD_ACTIVITY)) return
        val activity = ForegroundActivityTracker.getCurrentActivity()
        // Any other foreground activity, or none, leaves the holder and the event bus untouched.
        if (activity is AdActivity) {
            this.adObject?.setActivity(activity)
            getEventListener().post(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity)
        }
    }

    private companion object {
        const val AD_ACTIVITY = "com.google.android.gms.ads.AdActivity"
    }
}
