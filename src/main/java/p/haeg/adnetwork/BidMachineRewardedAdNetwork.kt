/*
 * Supplies the parts of a BidMachine rewarded ad to BaseRewardedAdNetwork: a handler built by
 * BidMachineRewardedHandlerFactory, which also attaches the loader, and an ad object unwrapped by
 * AdFormatHelper for GAM, AdMob and MAX origins or else the ad view itself, with no loader params.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class BidMachineRewardedAdNetwork(private val adNetworkParams: AdNetworkParams) :
    BaseRewardedAdNetwork() {

    override fun getAdNetworkParams(): AdHolder = adNetworkParams

    override fun createHandler(): AdInstance {
        return BidMachineRewardedHandlerFactory().create(adNetworkParams)
    }

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.adSdkOrigin) {
            AdSdk.GAM,
            AdSdk.ADMOB, AdSdk.MAX -> {
                AdFormatHelper.getAdObject(AdFormat.REWARDED, adNetworkParams.adView)
            }
            else -> {
                adNetworkParams.adView
            }
        }
    }

    override fun createParams(): AdLoader? {
        return null
    }
}
