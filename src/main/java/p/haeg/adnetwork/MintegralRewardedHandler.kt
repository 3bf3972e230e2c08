package p.haeg.adnetwork

import android.app.Activity
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * Watches a Mintegral rewarded ad: shown, its creative's WebView in MBRewardVideoActivity is read and checked, and a
 * blocked ad's screen is closed, so that the ad is not watched and pays no reward.
 */
class MintegralRewardedHandler(adNetworkParams: AdHolder) : AdNetworkWrapperBase(
    adNetworkParams,
    FeatureManager(
        AdDataParams(
            adNetworkParams.eventBus,
            adNetworkParams.scope,
            AdSdk.MINTEGRAL,
            listOf(REWARD_ACTIVITY),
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
        adObject = MintegralAdInstance(adView, getPackageNames(), ad, getEventListener())
    }

    override fun onAdDisplayed(adObject: Any?) {
        super.onAdDisplayed(adObject)
        val activity: Activity = ForegroundActivityTracker.getCurrentActivity() ?: return
        if (activity.javaClass.name != REWARD_ACTIVITY) return
        this.adObject?.setActivity(activity)
        getEventListener().post(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity)
        WebViewFinder.findWebView(activity)?.let { jsWrapperFlow.attach(it) }
    }

    private companion object {
        const val REWARD_ACTIVITY = "com.mbridge.msdk.reward.player.MBRewardVideoActivity"
    }
}
