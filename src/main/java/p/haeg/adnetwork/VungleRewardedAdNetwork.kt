/*
 * Connects a Vungle rewarded ad to BaseRewardedAdNetwork. The holder is the params it was built
 * with, the handler comes from VungleRewardedHandlerFactory, and no extra params are made.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class VungleRewardedAdNetwork constructor(private val adNetworkParams: AdNetworkParams) :
    BaseRewardedAdNetwork() {

    override fun getAdNetworkParams(): AdHolder = adNetworkParams

    override fun createParams() = null

    override fun createHandler(): AdNetworkHandler<*> {
        return VungleRewardedHandlerFactory().create(adNetworkParams)
    }

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            // Under these mediators the view is wrapped by VungleAdFactory as a rewarded ad; under
            // any other mediator it is used as is.
            AdSdk.MAX, AdSdk.ADMOB, AdSdk.GAM, AdSdk.ADMOST, AdSdk.GRAVITE -> VungleAdFactory.createVungleAd(
                adNetworkParams.adView,
                AdFormat.REWARDED,
                ReflectionId.VUNGLE_REWARDED_OBJECT
            )
            else -> adNetworkParams.adView
        }
    }

}
