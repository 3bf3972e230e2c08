/*
 * Chooses the banner implementation by an MRAID check on the ad view. The checker is stored on the
 * params before the check runs, and AdMobBannerAd is returned when it reports MRAID, else the
 * non-MRAID ad.
 */
package p.haeg.adnetwork

import java.lang.ref.WeakReference

class BannerAdNetworkFactory {

    fun createAdNetwork(adNetworkParams: AdHolder): AdInstance {
        val adSdk = adNetworkParams.getMediatorData().adSdkOrigin
        val loader = MraidBannerChecker(adSdk)
        adNetworkParams.loader = loader
        loader.checkAdView(WeakReference(adNetworkParams.adView))
        return if (loader.isMraid()) {
            AdMobBannerAd(adNetworkParams)
        } else {
            Logger.log("Admob Banner Non-Mraid AdNetwork")
            AdMobBannerNonMraidAd(adNetworkParams)
        }
    }

}
