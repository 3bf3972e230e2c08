/*
 * Reads a Prebid response id out of a mediated ad object and loads the matching bids. The key it
 * reads depends on which mediator SDK delivered the ad.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import java.lang.ref.WeakReference

internal class PrebidAdResponseDetector(
    adNetworkParams: AdHolder
) : PrebidBaseAdapter(adNetworkParams) {

    fun attachAdView(adView: WeakReference<Any>) = setAdReference(adView)

    override fun setAdReference(adView: WeakReference<Any>) {
        try {
            // Runs only while the data type is still UNKNOWN, so an ad already identified is not
            // extracted again.
            if (getDataType() != DataType.UNKNOWN) return
            val converted = adView.get()
            val auid = converted?.let { converted ->
                when (adnetworkParams.mediatorExtraData.mediatorSdk) {
                    AdSdk.MAX -> extractPrebidString(converted, "PrebidMaxMediationAdapterExtraResponseId")
                    else -> extractBundleString(converted, "PrebidInterstitialAdapterExtraId")
                }
            }
            // Bids load only when an id was found; a cleared reference or a missing key leaves
            // nothing loaded.
            auid?.let { ext -> loadBids(adView, ext) }
        } catch (e: Exception) {
            // Extraction is best-effort; failures are ignored
        }
    }
}
