package p.haeg.adnetwork

import com.appharbr.sdk.engine.adformat.AdFormat

import java.lang.ref.WeakReference

class InterstitialAdapterFactory {
    fun createInterstitialAdapter(adNetworkParams: AdNetworkParams): AdNetworkBase {
        val spData = VungleAdMediatorData(AdFormat.INTERSTITIAL).apply {
            loadAd(WeakReference(adNetworkParams.getAdView()))
            // The ad view is replaced by the wrapper, so either adapter receives the wrapper, not
            // the original view.
            adNetworkParams.setAdView(this)
        }
        if (spData.isVideo())
            return VungleInterstitialAdNetwork(adNetworkParams)
        return DefaultInterstitialAdNetwork(adNetworkParams)
    }
}
