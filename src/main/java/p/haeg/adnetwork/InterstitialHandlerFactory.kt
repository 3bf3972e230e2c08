/*
 * Builds the interstitial handler. When a BidMachine interstitial config is registered, it first
 * attaches a BidMachine wrapper as the request's loader.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class InterstitialHandlerFactory {
    fun createHandler(adNetworkParams: AdHolder): AdInstance {
        val bidObject =
            AdSdkRegistry.instance.get(AdSdk.BID_MACHINE, AdFormat.INTERSTITIAL) as? BidMachineAdObject
        return if (bidObject != null) {
            // The wrapper holds the ad view only through a weak reference, so it does not keep the
            // view from being garbage collected.
            val bidInstance = BidMachineAdWrapper(
                adFormat = AdFormat.INTERSTITIAL,
                config = bidObject
            ).apply { setAdReference(WeakReference(adNetworkParams.adView)) }
            // Set before the handler is built, so the handler receives params that already carry
            // the wrapper.
            adNetworkParams.loader = bidInstance
            if (bidInstance.isReady()) BidMachineInterstitialHandler(adNetworkParams)
            else BidMachineInterstitialHandler(adNetworkParams)
        } else (BidMachineInterstitialHandler(adNetworkParams))
    }
}
