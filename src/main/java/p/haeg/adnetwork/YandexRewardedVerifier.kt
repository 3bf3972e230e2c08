/*
 * Verifies rewarded ads mediated by Yandex. Verification stops early with DO_NOT_WAIT when a
 * not-verify reason is reported to the timeout listener. Otherwise the call's ids fill an
 * AdContainer, which feeds network creation, and the resulting network's handler receives the
 * loaded reference. The handler's nullResult becomes the returned status. The show overload relies
 * on the handler saved by the load overload.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class YandexRewardedVerifier(mediationParams: MediationParams) : BaseMediationAdapter(mediationParams) {

    override fun verifyAd(adObject: Any, adId: String?, adNetworkSdk: AdSdk, networkName: String?, format: String?, adUnitId: String?, placement: String?, paramsData: Map<*, *>?, adQualityTimeoutListener: AdQualityTimeoutListener?): VerificationStatus {
        super.verifyAd(adObject, adId, adNetworkSdk, networkName, format, adUnitId, placement, paramsData, adQualityTimeoutListener)

        if (notifyIfNotVerified(adNetworkSdk, adObject)) {
            return VerificationStatus.DO_NOT_WAIT
        }

        val adContainer = createAdContainer(adObject, networkName ?: "", adId)
        adContainer.setExtraData(adId)
        adContainer.setPlacement(placement ?: adUnitId)
        adContainer.setCustomParams(paramsData, adFormat)
        // The format argument is stored as the network ad unit id.
        adContainer.setNetworkAdUnitId(format)
        adContainer.setAdSdk(adNetworkSdk)
        val adNetworkParams = createAdNetworkParams(adObject, adContainer, adQualityTimeoutListener)
        val network = AdNetworkFactory.createNetwork(adNetworkParams)
        // network is stored even when null, while handler keeps its earlier value in that case, so
        // a later show call may reach a handler from a previous verification.
        this.network = network

        var nullResult: VerificationStatus? = null
        // the handler is only replaced when a network was created
        if (network != null) {
            val adNetworkHandler = network.handler
            this.handler = adNetworkHandler
            if (adNetworkHandler != null) {
                adNetworkHandler.onAdLoaded(network.ensureReference())
                nullResult = adNetworkHandler.nullResult
            }
        }

        // DO_NOT_WAIT covers a missing network, a missing handler or a null nullResult.
        return nullResult ?: VerificationStatus.DO_NOT_WAIT
    }

    override fun createAdContainer(view: Any, networkParams: String?, analytic: Any?): AdContainer {
        return AdContainer(AdSdk.YANDEX, view, AdFormat.REWARDED, networkParams)
    }

    override fun verifyAd(adObject: Any, adId: String?, adNetworkSdk: AdSdk, networkName: String?, format: String?, adUnitId: String?, placement: String?, paramsData: Map<*, *>?, adQualityListener: AdQualityListener?) {
        super.verifyAd(adObject, adId, adNetworkSdk, networkName, format, adUnitId, placement, paramsData, adQualityListener)
        handler?.onAdShown(adObject)
    }

    /**
     * The notification is tagged REWARDED with the SDK's numeric id and name. true is returned
     * whenever a reason exists, even with no listener set.
     */
    fun notifyIfNotVerified(adNetworkSdk: AdSdk, adObject: Any): Boolean {
        val reason = getNotVerifyReason(adNetworkSdk)
        if (reason != null) {
            timeoutListener?.onAdNotVerified(adObject, AdFormat.REWARDED, reason, adNetworkSdk.id.toInt(), adNetworkSdk.getName(), System.currentTimeMillis())
            return true
        }
        return false
    }
}
