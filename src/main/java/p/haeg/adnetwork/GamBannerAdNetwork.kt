/*
 * Picks the object a GAM-served banner is watched through and hands the ad to GamBannerHandler; it
 * creates no loader params.
 */
package p.haeg.adnetwork

import android.widget.FrameLayout
import com.appharbr.sdk.engine.AdSdk

class GamBannerAdNetwork(private val adNetworkParams: AdHolder) : AbstractAdNetwork() {
    override fun getAdNetworkParams(): AdHolder = adNetworkParams

    override fun createAdObject(): Any? {
        val sdk = adNetworkParams.getMediatorData().adSdkOrigin
        return when (sdk) {
            AdSdk.GAM -> createGamBanner()
            else -> adNetworkParams.adView
        }
    }

    override fun createParams(): Nothing? = null

    override fun createHandler(): GamBannerHandler = GamBannerHandler(adNetworkParams)

    /**
     * When GAM is the mediator, the watched object is a FrameLayout found by field type within six
     * levels of the loaded ad view.
     */
    private fun createGamBanner(): Any? =
        ReflectionHelper.findFieldByType(
            FrameLayout::class.java,
            adNetworkParams.adView,
            6,
        )
}
