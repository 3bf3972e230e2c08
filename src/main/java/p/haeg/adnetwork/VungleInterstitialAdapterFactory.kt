/*
 * Chooses the Vungle interstitial adapter for an ad. It loads the ad's data through a weak
 * reference to the ad view and stores that extractor on the params. It then builds
 * VungleInterstitialAdNetwork for video ads and VungleInterstitialHandler for all others.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.adformat.AdFormat

import java.lang.ref.WeakReference

class VungleInterstitialAdapterFactory {
    fun createInterstitialAdapter(adNetworkParams: AdNetworkParams): AdNetworkBase {
        val spData = VungleAdMediatorData(AdFormat.INTERSTITIAL).apply {
            loadAd(WeakReference(adNetworkParams.getAdView()))
            // Either adapter reads the ad's data from this extractor.
            adNetworkParams.setAdData(this)
        }
        if (spData.isVideo())
            return VungleInterstitialAdNetwork(adNetworkParams)
        return VungleInterstitialHandler(adNetworkParams)
    }
}
