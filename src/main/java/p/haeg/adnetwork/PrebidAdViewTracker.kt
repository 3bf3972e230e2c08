/*
 * Reads the Prebid response id from a tracked ad object and loads bids for it.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import java.lang.ref.WeakReference

internal class PrebidAdViewTracker(adNetworkParams: AdNetworkParams) :
    PrebidBaseAdapter(adNetworkParams) {

    override fun setAdReference(adView: WeakReference<Any>) {
        try {
            // Acts only while dataType is still UNKNOWN, so later references are ignored once it
            // is set.
            if (dataType != DataType.UNKNOWN) return
            val prebidId = adView.get()
                ?.let {
                    when (adnetworkParams.mediatorExtraData.mediatorSdk) {
                        // Under MAX mediation the id is read through extractPrebidString; any
                        // other mediator reads a bundle entry instead. If no id is found, loadBids
                        // is skipped.
                        AdSdk.MAX -> it.extractPrebidString("PrebidMaxMediationAdapterExtraResponseId")
                        else -> it.extractBundleString("PrebidRewardedAdapterExtraId")
                    }
                }
            prebidId?.let { loadBids(adView, it) }
        } catch (ignored: Exception) {
        }
    }
}
