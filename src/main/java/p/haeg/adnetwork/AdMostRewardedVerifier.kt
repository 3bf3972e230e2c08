/*
 * Verifies rewarded ads mediated by AdMost. The load-time verifyAd first asks whether verification
 * is possible and, if it is not, notifies the timeout listener and returns DO_NOT_WAIT. Otherwise
 * it copies the call's ids into an AdContainer, builds network params and creates the network. The
 * network is kept on the instance, and its handler is kept too when one exists. The handler
 * receives the loaded reference, and its nullResult is returned. The show-time verifyAd forwards
 * to that saved handler, so it does nothing useful unless load verification ran first.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class AdMostRewardedVerifier(mediationParams: MediationParams) : BaseMediationAdapter(mediationParams) {

    override fun verifyAd(
        adObject: Any,
        adId: String?,
        adNetworkSdk: AdSdk,
        networkName: String?,
        format: String?,
        adUnitId: String?,
        placement: String?,
        paramsData: Map<*, *>?,
        adQualityTimeoutListener: AdQualityTimeoutListener?
    ): VerificationStatus {
        super.verifyAd(adObject, adId, adNetworkSdk, networkName, format, adUnitId, placement, paramsData, adQualityTimeoutListener)

        if (notifyIfNotVerified(adNetworkSdk, adObject)) {
            return VerificationStatus.DO_NOT_WAIT
        }

        // A null network name becomes an empty string, and adId is passed through as the
        // container's analytic argument.
        val extraData = createAdContainer(adObject, networkName ?: "", adId)
        extraData.setExtraData(adId)
        // Placement falls back to the ad unit id only when the placement is null.
        extraData.setPlacement(placement ?: adUnitId)
        extraData.setCustomParams(paramsData, adFormat)
        extraData.setNetworkAdUnitId(format)
        extraData.setAdSdk(adNetworkSdk)
        val adNetworkParams = createAdNetworkParams(adObject, extraData, adQualityTimeoutListener)
        val network = AdNetworkFactory.create(adNetworkParams)
        // network is replaced even when null, but handler is not, so a failed creation keeps any
        // handler from an earlier verification.
        this.adNetwork = network

        var nullResult: VerificationStatus? = null
        // the handler is only replaced when a network was created
        if (network != null) {
            val adNetworkHandler = network.getHandler()
            this.adInstance = adNetworkHandler
            if (adNetworkHandler != null) {
                adNetworkHandler.onAdLoaded(network.ensureReference())
                nullResult = adNetworkHandler.verificationStatus
            }
        }

        // A null network, a null handler or a null nullResult all resolve to DO_NOT_WAIT.
        return nullResult ?: VerificationStatus.DO_NOT_WAIT
    }

    override fun createAdContainer(
        view: Any,
        networkParams: String?,
        analytic: Any?
    ): AdContainer {
        return AdContainer(AdSdk.ADMOST, view, AdFormat.REWARDED, networkParams)
    }

    override fun verifyAd(
        adObject: Any,
        adId: String?,
        adNetworkSdk: AdSdk,
        networkName: String?,
        format: String?,
        adUnitId: String?,
        placement: String?,
        paramsData: Map<*, *>?,
        adQualityListener: AdQualityListener?,
    ) {
        super.verifyAd(adObject, adId, adNetworkSdk, networkName, format, adUnitId, placement, paramsData, adQualityListener)
        // Safe-call: when no load-time handler was saved, the show is not forwarded.
        adInstance?.onAdDisplayed(adObject)
    }

    /**
     * Reports a not-verify reason with REWARDED format and the current time, and returns true so
     * the caller stops verification even if timeoutListener is null.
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
