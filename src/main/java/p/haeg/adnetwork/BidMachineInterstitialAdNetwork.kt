/*
 * Supplies the handler and the inspected ad object for BidMachine interstitials. The handler comes
 * from InterstitialHandlerFactory and no loader is made. Which object gets inspected depends on
 * the mediator that delivered the ad.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.ironsource.mediationsdk.IronSource
import io.bidmachine.BidMachineAd

/**
 * Adapter for interstitial ads.
 */
class BidMachineInterstitialAdNetwork(private val adNetworkParams: AdHolder) : AbstractAdNetwork() {
    override fun getAdNetworkParams(): AdHolder = adNetworkParams

    override fun createHandler(): AdInstance {
        return InterstitialHandlerFactory().createHandler(adNetworkParams)
    }

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX -> AdFormatHelper.getAdObject(
                AdFormat.INTERSTITIAL,
                adNetworkParams.adView
            )

            // Under IronSource the BidMachine ad is dug out of IronSource's objects by reflection.
            AdSdk.IRONSOURCE ->
                getBidMachineInterstitial()

            else -> adNetworkParams.adView
        }
    }

    override fun createParams(): Nothing? {
        return null
    }

    private fun getBidMachineInterstitial() : Any? {
        // Walks from adView to the BidMachine instance, then its mAdUnitAdapters map, that map's
        // interstitial entry, and finally that entry's mInterstitialAd field. A null at any of the
        // first three steps gives null, while a missing field falls back to adView.
        return adNetworkParams.adView?.let { network ->
            ReflectionHelper.findAdNetworkInstance(
                network,
                "BidMachine",
                4
            )
        }?.let { bidMachine ->
            ActivityProvider.getFieldValue(
                bidMachine.value,
                "mAdUnitAdapters",
                Map::class.java
            )
        }?.let { unitAdapters ->
            unitAdapters[IronSource.AD_UNIT.INTERSTITIAL]?.let { interstitial ->
                ActivityProvider.getFieldValue(
                    interstitial,
                    "mInterstitialAd", 0,
                    BidMachineAd::class.java
                )?.also { ad ->
                    adNetworkParams.mediatorExtraData.adUnitId?.let {
                        // The found ad is also registered as an extra under the mediator's ad unit
                        // id, when one is present.
                        AbstractAdNetwork.setExtras(mapOf(it to ad))
                    }
                } ?: adNetworkParams.adView
            }
        }
    }
}
