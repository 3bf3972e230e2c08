/*
 * Builds the in-app bidding ad instance: with no bidding object it returns null, otherwise it
 * registers a NimbusBidHandler as the loader and picks the advanced or basic instance by what that
 * handler reports.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding
import java.lang.ref.WeakReference

class InAppBiddingAdNetworkFactory : BidderFactory {
    override fun createAdapter(adNetworkParams: AdHolder): AdInstance? {
        if (adNetworkParams.bidding == null) return null
        val loader = NimbusBidHandler(adNetworkParams)
        adNetworkParams.setLoader(loader)
        // The weak reference does not keep the bidding object alive.
        loader.setBiddingReference(WeakReference<InAppBidding>(adNetworkParams.bidding))
        return if (loader.isAdvanced()) {
            InAppBiddingAdNetworkAdvanced(adNetworkParams)
        } else {
            InAppBiddingAdNetworkBasic(adNetworkParams)
        }
    }
}
