/*
 * Supplies the AbstractAdNetwork base with a Vungle banner handler and its ad object, and passes
 * no extra params. Under MAX, ADMOB or GAM mediation, VungleAdFactory builds the ad object from
 * the holder's ad view using the banner reflection id. Under any other mediator, the ad view
 * itself is returned as the ad object.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class VungleBannerAdNetwork(
    private val adNetworkParams: AdHolder
) : AbstractAdNetwork() {

    override fun getAdNetworkParams(): AdHolder = adNetworkParams

    override fun createAdObject(): Any? {
        val adObject = when (adNetworkParams.getMediatorData().mediatorSdk) {
            AdSdk.MAX, AdSdk.ADMOB, AdSdk.GAM ->
                VungleAdFactory.createVungleAd(
                    adNetworkParams.getAdView(),
                    AdFormat.BANNER,
                    ReflectionId.VUNGLE_BANNER_OBJECT
                )
            else -> adNetworkParams.getAdView()
        }
        return adObject
    }

    override fun createHandler() = VungleBannerAd(
        adNetworkParams
    )

    override fun createParams(): AdLoader? = null
}
