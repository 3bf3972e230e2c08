/*
 * Picks the object to watch for a myTarget interstitial, and builds its handler through
 * InterstitialHandlerFactory. Under the five listed mediators, a BaseAd is searched for inside the
 * mediator's ad view, at the depth from the interstitial config. Any other mediator's ad view is
 * used as it is.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.my.target.common.BaseAd

class MyTargetInterstitialAdNetwork(private val adNetworkParams: AdHolder) : AbstractAdNetwork() {
    override fun getAdNetworkParams(): AdHolder = adNetworkParams

    override fun createAdObject(): Any? {
        val sdk = adNetworkParams.mediatorExtraData.mediatorSdk
        return when (sdk) {
            // Only these five mediators take the search, and any other returns the ad view
            // unchanged.
            AdSdk.MAX, AdSdk.ADMOB, AdSdk.GAM, AdSdk.ADMOST, AdSdk.GRAVITE -> createMyTargetInterstitial()
            else -> adNetworkParams.adView
        }
    }

    override fun createParams(): Nothing? = null

    override fun createHandler(): AdInstance = InterstitialHandlerFactory().createHandler(adNetworkParams)

    private fun createMyTargetInterstitial(): Any? {
        // A missing SDK class gives null, and so does a search that finds nothing. There is no
        // fallback to the ad view.
        return if (ClassAvailability.isClassAvailable("com.my.target.common.BaseAd")) {
            AdSdkRegistry.instance()
                .getConfig(AdSdk.MYTARGET, AdFormat.INTERSTITIAL)
                .let {
                    // The cast throws when the registry holds something else for this key.
                    it as MyTargetInterstitialConfig
                    val baseAdObject = ObjectCasts.find(ReflectionId.MYTARGET_INTERSTITIAL_OBJECT, BaseAd::class.java, adNetworkParams.adView, it.objConfig.md)
                    baseAdObject
                }
        } else {
            null
        }
    }
}
