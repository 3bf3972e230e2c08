package p.haeg.adnetwork

import android.widget.FrameLayout
import com.appharbr.sdk.engine.AdSdk

class BannerAdProvider(override val adNetworkParams: AdHolder) : AbstractAdNetwork() {
    override fun createAdObject(): Any? {
        val sdk = adNetworkParams.adInfo.mediationSdk
        return when (sdk) {
            // For GAM the banner is a FrameLayout searched for inside the ad object; other SDKs
            // use the ad object as it is.
            AdSdk.GAM -> createGamBanner()
            else -> adNetworkParams.adObject
        }
    }

    override fun createParams(): Nothing? = null

    override fun createHandler(): BannerAdHandler = BannerAdHandler(adNetworkParams)

    private fun createGamBanner(): Any? =
        ObjectCasts.findObjectOfType(
            FrameLayout::class.java,
            adNetworkParams.adObject,
            6,
        )
}
