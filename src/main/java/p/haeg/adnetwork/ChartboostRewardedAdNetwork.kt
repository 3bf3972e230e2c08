/*
 * Supplies the Chartboost rewarded-ad pieces for the base rewarded flow. The handler comes from
 * the Chartboost factory, and the ad object depends on which mediation SDK delivered the ad.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class ChartboostRewardedAdNetwork(private val adNetworkParams: AdHolder) :
    BaseRewardedAdNetwork() {
    override fun getAdNetworkParams(): AdHolder = adNetworkParams

    override fun createHandler(): AdInstance {
        return ChartboostAdFactory().createAdWrapper(adNetworkParams)
    }

    override fun createAdObject(): Any? {
        val adSdk = adNetworkParams.getMediatorData().adSdkOrigin
        return when (adSdk) {
            // For these five mediators, a fullscreen ad is built from the view and the md value of
            // the registered config. Any other mediator gets the view itself.
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX, AdSdk.ADMOST, AdSdk.GRAVITE -> ChartboostAdHelper.INSTANCE.createFullscreenAd(
                adNetworkParams.adView,
                findBidData()?.objConfig?.md
            )

            else -> {
                adNetworkParams.adView
            }
        }
    }

    private fun findBidData(): ChartboostRewardedConfig? {
        // Yields null when the registry holds nothing for Chartboost rewarded or holds an object
        // of another type; md then passes as null.
        return AdSdkRegistry.getInstance()
            .get(AdSdk.CHARTBOOST, AdFormat.REWARDED) as? ChartboostRewardedConfig
    }

    override fun createParams(): Nothing? {
        return null
    }
}
