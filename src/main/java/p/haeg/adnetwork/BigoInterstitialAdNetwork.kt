/*
 * Provides the ad object of a Bigo interstitial: for MAX, AdMob, GAM, AdMost and Gravite origins
 * it extracts the Bigo InterstitialAd from the ad view by reflection, with the method index from
 * the stored BigoInterstitialConfig, and otherwise uses the ad view itself; its handler is a
 * BigoInterstitialHandler.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

import sg.bigo.ads.api.InterstitialAd

class BigoInterstitialAdNetwork(private val adNetworkParams: AdHolder) : AbstractAdNetwork() {
    override fun getAdNetworkParams(): AdHolder = adNetworkParams

    override fun createHandler(): BigoInterstitialHandler { return BigoInterstitialHandler(getAdNetworkParams()) }

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.adSdkOrigin) {
            AdSdk.MAX, AdSdk.ADMOB, AdSdk.GAM, AdSdk.ADMOST, AdSdk.GRAVITE -> {
                createBigoInterstitial()
            }
            else -> {
                adNetworkParams.adView
            }
        }
    }

    override fun createParams() = null

    fun createBigoInterstitial(): Any? {
        // condition to activate if sdk exists
        if (!ClassChecker.isClassAvailable("sg.bigo.ads.api.InterstitialAd")) return null

        // Throws if the repository has no BigoInterstitialConfig for interstitials; it is read
        // only after the SDK class check passes.
        val config = AdConfigRepository.getInstance().getConfig(
            AdSdk.BIGO_ADS, AdFormat.INTERSTITIAL
        ) as BigoInterstitialConfig
        val bigoInterstitial = ReflectionHelper.extract(
            reflectionId = ReflectionId.BIGO_INTERSTITIAL_OBJECT,
            returnType = InterstitialAd::class.java,
            adObject = getAdNetworkParams().adView,
            methodIndex = config.ad.md
        )
        return bigoInterstitial
    }
}
