package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class RewardedAdNetworkHandler(override val adNetworkParams: AdNetworkParams<*, RewardedAdCallback>) :
    BaseRewardedAdNetwork() {

    override fun createHandler(): AdNetworkHandler<RewardedAdCallback> {
        return MediationListenerFactory().create(adNetworkParams)
    }

    /**
     * For GAM, AdMob and MAX, the ad object is extracted through AdFormatHelper as a rewarded
     * format. Ads from any other SDK are passed through unchanged.
     */
    override fun createAdObject(): Any? {
        return when (adNetworkParams.getAdInfo().getAdSdk()) {
            AdSdk.GAM,
            AdSdk.ADMOB, AdSdk.MAX -> {
                AdFormatHelper.getAdObject(AdFormat.REWARDED, adNetworkParams.getAd())
            }
            else -> {
                adNetworkParams.getAd()
            }
        }
    }

    /**
     * This network needs no extra parameters.
     */
    override fun createParams(): Any? {
        return null
    }
}
