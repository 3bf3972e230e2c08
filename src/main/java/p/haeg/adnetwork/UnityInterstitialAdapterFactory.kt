/*
 * Reads the ad view, held weakly, into Unity data tagged with the mediator SDK, stores that data
 * on the params, then builds the adapter its source calls for.
 */
package p.haeg.adnetwork

import java.lang.ref.WeakReference

internal class UnityInterstitialAdapterFactory {

    fun createAdapter(adNetworkParams: AdNetworkParams): AdInstance {
        val resolvedData = UnityAdData(adNetworkParams.mediatorExtraData.mediatorSdk)
        resolvedData.loadFromReference(WeakReference(adNetworkParams.adView))
        // The data is stored before either adapter is built from these same params.
        adNetworkParams.setAdData(resolvedData)

        // A JSON source selects UnityInterstitialAdapter. Any other source selects
        // UnityMraidInterstitialAdapter.
        return if (resolvedData.isJsonSource()) {
            UnityInterstitialAdapter(adNetworkParams)
        } else {
            UnityMraidInterstitialAdapter(adNetworkParams)
        }
    }
}
