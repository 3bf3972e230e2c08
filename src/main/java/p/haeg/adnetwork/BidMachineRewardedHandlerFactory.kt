package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

/**
 * Builds the handler of a BidMachine rewarded ad: a bidder reads the ad (its creative id and markup) and is
 * attached to the holder, where the handler's data holder finds it.
 */
class BidMachineRewardedHandlerFactory {
    fun create(adNetworkParams: AdHolder): AdInstance {
        val config = AdSdkRegistry.getInstance().getAdapter(AdSdk.BID_MACHINE, AdFormat.REWARDED) as? BidMachineAdObject
        if (config != null) {
            adNetworkParams.loader = BidMachineAdWrapper(AdFormat.REWARDED, config)
                .apply { setAdReference(WeakReference(adNetworkParams.adView)) }
        }
        return BidMachineRewardedAdapter(adNetworkParams)
    }
}
