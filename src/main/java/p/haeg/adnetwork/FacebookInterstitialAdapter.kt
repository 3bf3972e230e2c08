/*
 * The constructor reads this format's config from the registry, then binds the ad with the
 * interstitial JSON source. On load, the ad-info holder gets the Audience Network ad found inside
 * the loaded object before the base class handles the load. On display, the holder gets the ad's
 * activity, and that activity is posted on the event bus.
 */
package p.haeg.adnetwork

import android.app.Activity
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.facebook.ads.InterstitialAd

/**
 * Handler of Audience Network interstitials: finds the Audience Network ad in the loaded one, within the
 * depth the config gives, for its JSON answer to be checked; once shown, its screen is the one closed
 * when the ad is blocked.
 */
class FacebookInterstitialAdapter(adNetworkParams: AdHolder) :
    AdNetworkWrapperBase(adNetworkParams, createParams(adNetworkParams)) {

    /**
     * Stays null when the registry has no adapter of this type; findInterstitial then searches
     * with a null md.
     */
    private var config: FacebookInterstitialConfig? = null
    private var adInfo: FacebookRewardedAdInfo? = null

    /**
     * Both properties above are initialized before this block runs, so an adInfo set while binding
     * here is kept.
     */
    init {
        config = AdSdkRegistry.getInstance().getAdapter(AdSdk.FACEBOOK, AdFormat.INTERSTITIAL) as? FacebookInterstitialConfig
        bindAdWithType(adNetworkParams.adView, adNetworkParams.getMediatorData(), AdDataSource.INTERSTITIAL_AD_JSON, null)
    }

    override fun bindAd(adView: Any?, ad: AdContainer) {
        adInfo = FacebookRewardedAdInfo(adView, getParams(), ad, getEventListener())
        adObject = adInfo
    }

    override fun onAdLoaded(adObject: Any?) {
        adInfo?.onAdLoaded(findInterstitial(adObject))
        super.onAdLoaded(adObject)
    }

    override fun onAdDisplayed(adObject: Any?) {
        super.onAdDisplayed(adObject)
        // An Activity argument is used as it is; anything else falls back to the current activity,
        // which may be null.
        val activity = adObject as? Activity ?: ActivityProvider.getCurrentActivity()
        adInfo?.setActivity(activity)
        getEventListener().post(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity)
    }

    private fun findInterstitial(ad: Any?): Any? {
        // The loaded object is returned unchanged when it already is an InterstitialAd, or when
        // that class is not on the class path, so the search below runs only when the class can be
        // found.
        if (ad is InterstitialAd || !ClassChecker.isClassAvailable("com.facebook.ads.InterstitialAd")) return ad
        val md = config?.objConfig?.getActualMd(adInfo?.getAdSdkSource(), AdFormat.INTERSTITIAL)
        // Falls back to the loaded object itself when the search finds nothing.
        return ReflectionHelper.find(ReflectionId.FACEBOOK_INTERSTITIAL_OBJECT, InterstitialAd::class.java, ad, md) ?: ad
    }

    companion object {
        /**
         * The screen list names only the Audience Network activity, and no player listener is
         * passed.
         */
        private fun createParams(adNetworkParams: AdHolder) = FeatureManager(
            AdDataParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.FACEBOOK,
                listOf(FacebookRewardedAdInfo.AUDIENCE_NETWORK_ACTIVITY),
                AdFormat.INTERSTITIAL,
                adNetworkParams.getMediatorData().adSdkOrigin,
                adNetworkParams.getMediatorData().placementId,
                null
            )
        )
    }
}
