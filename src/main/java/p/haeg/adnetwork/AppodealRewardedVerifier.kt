/*
 * Verifies Appodeal rewarded ads for a direct mediation. At load, the first verifyAd registers the
 * ad and starts its timeout through the base class. If the network's ad format is unsupported, it
 * reports that and stops; otherwise it builds an AdContainer, has AdNetworkFactory create the
 * network and its handler, and returns the handler's status. At show, the second verifyAd hands
 * the displayed ad to that same handler, so the load call must have run first.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class AppodealRewardedVerifier(
    mediationParams: MediationParams
) : BaseMediationAdapter(
    mediationParams
) {
    override fun verifyAd(
        adObject: Any,
        adSpotId: String?,
        adNetworkSdk: AdSdk,
        sdkName: String?,
        adUnitId: String?,
        event: String?,
        group: String?,
        payload: Map<*, *>?,
        timeoutListener: AdQualityTimeoutListener?
    ): VerificationStatus {
        super.verifyAd(adObject, adSpotId, adNetworkSdk, sdkName, adUnitId, event, group, payload, timeoutListener)
        // Must follow super.verifyAd, because the rejection is reported through timeoutListener
        // and that call is what sets it.
        if (rejectIfNotVerified(adNetworkSdk, adObject)) return VerificationStatus.DO_NOT_WAIT

        val adContainer = createAdRequest(adObject, sdkName ?: "", adSpotId)
        adContainer.setExtraData(adSpotId)
        adContainer.setPlacement(group ?: event)
        adContainer.setCustomParams(payload, adFormat)
        adContainer.setNetworkAdUnitId(adUnitId)
        adContainer.setAdSdk(adNetworkSdk)
        val adNetworkParams = createAdNetworkParams(adObject, adContainer, timeoutListener)

        val network = AdNetworkFactory.create(adNetworkParams)
        // Kept so that onDestroy can release the network, and getAdObject and getAdUnitId can read
        // its params.
        adNetwork = network
        network?.also {
            adInstance = it.getHandler()
            adInstance?.onAdLoaded(it.ensureReference())
            adInstance?.verificationStatus?.let {
                return it
            }
        }
        // Reached when the factory returns null, or when the handler or its status is null.
        return VerificationStatus.DO_NOT_WAIT
    }

    fun createAdRequest(
        view: Any,
        unitId: String?,
        adSpotId: Any?
    ): AdContainer {
        // The container is always APPODEAL and REWARDED, whatever ad was passed, and unitId goes
        // into its last slot.
        return AdContainer(
            AdSdk.APPODEAL,
            view,
            AdFormat.REWARDED,
            unitId
        )
    }

    override fun verifyAd(
        adObject: Any,
        adSpotId: String?,
        adNetworkSdk: AdSdk,
        sdkName: String?,
        adUnitId: String?,
        event: String?,
        group: String?,
        payload: Map<*, *>?,
        listener: AdQualityListener?,
    ) {
        super.verifyAd(adObject, adSpotId, adNetworkSdk, sdkName, adUnitId, event, group, payload, listener)
        adInstance?.onAdDisplayed(adObject)
    }

    private fun rejectIfNotVerified(adNetworkSdk: AdSdk, ad: Any): Boolean {
        getNotVerifyReason(adNetworkSdk)?.also { notVerifyReason ->
            timeoutListener?.onAdNotVerified(
                ad,
                AdFormat.REWARDED,
                notVerifyReason,
                adNetworkSdk.id.toInt(),
                adNetworkSdk.getName(),
                System.currentTimeMillis()
            )
            return true
        }
        return false
    }
}
