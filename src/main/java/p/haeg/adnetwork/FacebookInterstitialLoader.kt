/*
 * Supplies the ad object and handler for a Facebook interstitial. Under the MAX, ADMOST and
 * GRAVITE mediators, the InterstitialAd is pulled out of the mediator's ad view by reflection;
 * under any other mediator, the view itself is used.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.facebook.ads.InterstitialAd

class FacebookInterstitialLoader(private val adNetworkParams: AdNetworkParams) :
    BaseRewardedAdNetwork() {
    override fun getAdNetworkParams(): AdHolder = adNetworkParams

    override fun createAdObject(): Any? =
        when (adNetworkParams.mediatorData.mediatorSdk) {
            AdSdk.MAX, AdSdk.ADMOST, AdSdk.GRAVITE -> createInterstitialObject()
            else -> adNetworkParams.adView
        }


    override fun createHandler() = FacebookInterstitialAdapter(adNetworkParams)

    override fun createParams(): Nothing? {
        return null
    }

    private fun createInterstitialObject(): Any? {
        // Returns null when the Facebook SDK class is not on the classpath; the registry config
        // must be a FacebookInterstitialConfig or the cast throws.
        return if (!ClassAvailability.isClassAvailable("com.facebook.ads.InterstitialAd")) {
            null
        } else {
            ObjectCasts.getObject(
                ReflectionId.FACEBOOK_INTERSTITIAL_OBJECT,
                InterstitialAd::class.java,
                adNetworkParams.adView,
                (AdSdkRegistry.getInstance()
                    .getConfig(
                        AdSdk.FACEBOOK,
                        AdFormat.INTERSTITIAL
                    ) as FacebookInterstitialConfig).objConfig.md
            )
        }
    }
}
