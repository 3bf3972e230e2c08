package p.haeg.adnetwork

import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

/** Builds the handler of a Vungle rewarded ad, which reads the ad's data from the extractor it finds on the holder. */
class VungleRewardedHandlerFactory {
    fun create(adNetworkParams: AdNetworkParams): AdInstance {
        adNetworkParams.setAdData(VungleAdMediatorData(AdFormat.REWARDED).apply {
            loadAd(WeakReference(adNetworkParams.adView))
        })
        return VungleRewardedAdapter(adNetworkParams)
    }
}
