/*
 * Supplies the ad object for a Bigo rewarded ad. Under the listed mediators it builds a
 * RewardVideoAd by reflection from the held view and the Bigo rewarded config; under any other
 * mediator it returns the held view as it is. The handler is built from the same params, and no
 * params object is made.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import sg.bigo.ads.api.RewardVideoAd

/**
 * Adapter for Rewarded Bigo ads.
 */
class BigoRewardedAdNetwork(private val adNetworkParams: AdHolder) : AbstractAdNetwork() {

    override fun getAdNetworkParams(): AdHolder = adNetworkParams

    override fun createHandler(): BigoRewardedHandler {
        return BigoRewardedHandler(adNetworkParams)
    }

    override fun createParams(): Nothing? {
        return null
    }

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX, AdSdk.ADMOST, AdSdk.GRAVITE ->
                getRewardedVideoAd()
            else ->
                adNetworkParams.adView
        }
    }

    private fun getRewardedVideoAd(): Any? {
        // Without the Bigo RewardVideoAd class on the classpath, nothing is built: a warning is
        // logged and null is returned.
        if (!ClassChecker.isAvailable("sg.bigo.ads.api.RewardVideoAd")) {
            Logger.warn("Bigo class [sg.bigo.ads.api.RewardVideoAd] does not exists, please check!")
            return null
        }

        // The cast throws if the repository holds no Bigo rewarded config or holds one of another
        // type.
        val config = AdConfigRepository.get().getConfig(
            AdSdk.BIGO_ADS,
            AdFormat.REWARDED
        ) as BigoRewardedConfig

        return ReflectionHelper.createObject(
            ReflectionId.BIGO_REWARDED_OBJECT,
            RewardVideoAd::class.java,
            adNetworkParams.adView,
            config.objConfigValue.md
        )
    }
}
