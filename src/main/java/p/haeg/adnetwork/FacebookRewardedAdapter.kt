/*
 * Adapts a Facebook rewarded ad to the ad network pipeline. createAdObject picks the ad object by
 * mediation SDK, createHandler supplies a FacebookRewardedHandler over the same parameters, and
 * createParams supplies none.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.facebook.ads.RewardedVideoAd

class FacebookRewardedAdapter(private val adNetworkParams: AdHolder) :
    AbstractAdNetwork() {
    override fun getAdNetworkParams(): AdHolder = adNetworkParams

    override fun createAdObject(): Any? {
        // For MESON, ADMOST and GRAVITE, the RewardedVideoAd is found inside adView by reflection;
        // other mediators use adView itself.
        return when (adNetworkParams.mediatorData.mediationSdk) {
            AdSdk.MESON, AdSdk.ADMOST, AdSdk.GRAVITE -> {
                loadFacebookRewarded()
            }
            else -> {
                adNetworkParams.adView
            }
        }
    }

    override fun createParams(): Nothing? {
        return null
    }

    override fun createHandler(): FacebookRewardedHandler {
        return FacebookRewardedHandler(adNetworkParams)
    }

    private fun loadFacebookRewarded(): Any? {

        // Without that class present, no lookup runs and the result is null.
        if (ClassChecker.isClassAvailable("com.facebook.ads.RewardedVideoAd")) {
            return ReflectionHelper.findObjectByType(
                RewardedVideoAd::class.java,
                adNetworkParams.adView, 3
            )
        }
        return null

    }
}
