/*
 * Supplies the ad object, a PangleRewardedAdapter and no params for Pangle rewarded ads. Under
 * AdMob, GAM, MAX, AdMost or Gravite the PAGRewardedAd is extracted from the mediator's ad view;
 * otherwise the view itself is the ad object.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd

class PangleRewardedAdNetwork(private val adNetworkParams: AdHolder) : AbstractAdNetwork() {

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            // Mediated loads: the PAGRewardedAd has to be pulled out of the mediator's ad object.
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX, AdSdk.ADMOST, AdSdk.GRAVITE -> {
                loadPangleRewardedAd()
            }

            else -> {
                adNetworkParams.adView
            }
        }
    }

    override fun createHandler(): PangleRewardedAdapter {
        return PangleRewardedAdapter(adNetworkParams)
    }

    override fun createParams(): Nothing? {
        return null
    }

    override fun getAdNetworkParams(): AdHolder {
        return adNetworkParams
    }

    fun loadPangleRewardedAd(): Any? {
        // Returns null without the Pangle SDK; the registry entry must be a PangleRewardedConfig,
        // or the cast throws.
        if (!ClassChecker.isClassAvailable("com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd")) return null
        val config = AdConfigRepository.getInstance()
            .getAdNetworkConfig(AdSdk.PANGLE, AdFormat.REWARDED) as PangleRewardedConfig
        // MAX uses the max object's md as the extraction index, and every other mediator uses the
        // Google object's md; an AdMost load, for example, takes the Google entry.
        val (reflectionId, index) = if (adNetworkParams.mediatorExtraData.mediatorSdk == AdSdk.MAX) {
            ReflectionId.PANGLE_MAX_OBJECT to config.getMaxObject().md.toInt()
        } else {
            ReflectionId.PANGLE_GOOGLE_OBJECT to config.getGoogleObject().md.toInt()
        }
        return ReflectionHelper.extract(
            reflectionId,
            PAGRewardedAd::class.java,
            adNetworkParams.adView,
            index
        )
    }
}
