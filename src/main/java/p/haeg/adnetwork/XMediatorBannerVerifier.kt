/*
 * Verifies banner ads mediated by XMediator. The first verifyAd checks up front whether
 * verification is possible; if it is not, it reports through the timeout listener and returns
 * DO_NOT_WAIT. Otherwise it fills an AdContainer from the call's ids, builds network params,
 * creates the network and stores both the network and its handler on the instance. It then gives
 * the handler the loaded reference and returns its nullResult. The second verifyAd, which takes an
 * AdQualityListener, forwards the show to the handler stored by the first.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class XMediatorBannerVerifier(mediationParams: MediationParams) : BaseMediationAdapter(mediationParams) {

    override fun verifyAd(
        adObject: Any, adId: String?, adNetworkSdk: AdSdk, networkName: String?, format: String?,
        networkUnitId: String?, placement: String?, paramsData: Map<*, *>?, adQualityTimeoutListener: AdQualityTimeoutListener?
    ): VerificationStatus {
        super.verifyAd(adObject, adId, adNetworkSdk, networkName, format, networkUnitId, placement, paramsData, adQualityTimeoutListener)

        if (notifyIfNotVerified(adNetworkSdk, adObject)) {
            return VerificationStatus.DO_NOT_WAIT
        }

        val adContainer = createAdContainer(adObject, networkName ?: "", adId)
        adContainer.setExtraData(adId)
        adContainer.setPlacement(placement ?: networkUnitId)
        adContainer.setCustomParams(paramsData, adFormat)
        // The format argument is stored as the network ad unit id, not as the ad format.
        adContainer.setNetworkAdUnitId(format)
        adContainer.setAdSdk(adNetworkSdk)

        val adNetworkParams = createAdNetworkParams(adObject, adContainer, adQualityTimeoutListener)
        this.adNetwork = AdNetworkFactory.create(adNetworkParams)
        // When createNetwork returns null, handler is overwritten with null too, so a later show
        // call reaches no handler.
        this.adInstance = this.adNetwork?.getHandler()

        val handler = this.adInstance
        var status: VerificationStatus? = null
        if (handler != null) {
            handler.onAdLoaded(adNetwork?.ensureReference())
            status = handler.verificationStatus
        }
        // DO_NOT_WAIT covers both a missing handler and a handler whose nullResult is null.
        if (status == null) {
            status = VerificationStatus.DO_NOT_WAIT
        }
        return status
    }

    override fun createAdContainer(view: Any, networkParams: String?, analytic: Any?): AdContainer {
        return AdContainer(AdSdk.XMEDIATOR, view, AdFormat.BANNER, networkParams)
    }

    override fun verifyAd(
        adObject: Any, adId: String?, adNetworkSdk: AdSdk, networkName: String?, format: String?,
        networkUnitId: String?, placement: String?, paramsData: Map<*, *>?, adQualityListener: AdQualityListener?
    ) {
        super.verifyAd(adObject, adId, adNetworkSdk, networkName, format, networkUnitId, placement, paramsData, adQualityListener)
        adInstance?.onAdDisplayed(adObject)
    }

    /**
     * Returns true whenever a not-verify reason exists, even if timeoutListener is null and nobody
     * is notified; the verify path then stops early.
     */
    fun notifyIfNotVerified(adNetworkSdk: AdSdk, adObject: Any): Boolean {
        val reason = getNotVerifyReason(adNetworkSdk)
        if (reason != null) {
            timeoutListener?.onAdNotVerified(
                adObject, AdFormat.BANNER, reason, adNetworkSdk.id.toInt(), adNetworkSdk.getName(), System.currentTimeMillis()
            )
            return true
        }
        return false
    }
}
