/*
 * Wires BidMachine native ads into the ad network flow: createParams pairs a
 * BidMachineNativeJsonParser with call params whose listener is a BidMachineNativeAdData,
 * createAdObject picks the ad object by mediator origin, and createHandler returns no handler.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class BidMachineNativeAdNetwork(
     private val adNetworkParams: AdHolder
) : AbstractAdNetwork() {

    override fun getAdNetworkParams(): AdHolder = adNetworkParams

    /**
     * Each call builds a new parser and a new BidMachineNativeAdData, so separate loads do not
     * reuse one data instance.
     */
    override fun createParams(): AdLoader {
        return AdLoader(
            BidMachineNativeJsonParser(),
            NativeAdCallParams(
                adView = ensureReference(),
                adConfig = null,
                adFormat = AdFormat.NATIVE,
                sdkData = adNetworkParams.mediatorExtraData,
                listener = BidMachineNativeAdData(),
                eventBus = adNetworkParams.eventBus
            )
        )
    }

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.adSdkOrigin) {
            // For these SDKs, the view passes through AdFormatHelper first. Every other SDK uses
            // adView as it is.
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX -> {
                AdFormatHelper.format(AdFormat.NATIVE, adNetworkParams.adView)
            }
            else -> adNetworkParams.adView
        }
    }

    /**
     * This provider supplies no handler.
     */
    override fun createHandler(): Nothing? = null
}
