/*
 * Verifies AdMost-mediated banner ads in two passes that share the adNetwork and adInstance
 * fields. The overload taking an AdQualityTimeoutListener runs at load: it builds an AdContainer,
 * asks AdNetworkFactory for a network wrapper and keeps that wrapper's handler. The overload
 * taking an AdQualityListener runs at display and forwards the displayed object to the same
 * handler. The load overload must therefore run first, or display does nothing. When
 * getNotVerifyReason gives a reason for the SDK, the load pass reports it and stops.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class AdMostAdVerifier(mediationParams: MediationParams) : BaseMediationAdapter(mediationParams) {

    override fun verifyAd(
        adObject: Any,
        adReferenceId: String?,
        adNetworkSdk: AdSdk,
        adNetworkAdUnitId: String?,
        networkAdUnitIdKey: String?,
        adType: String?,
        adUnitId: String?,
        lineItem: Map<*, *>?,
        listener: AdQualityTimeoutListener?
    ): VerificationStatus {
        super.verifyAd(
            adObject,
            adReferenceId,
            adNetworkSdk,
            adNetworkAdUnitId,
            networkAdUnitIdKey,
            adType,
            adUnitId,
            lineItem,
            listener
        )
        // Stops before anything is built when the SDK has a not-verify reason, returning
        // DO_NOT_WAIT with no handler created.
        if (reportNotVerified(adNetworkSdk, adObject)) return VerificationStatus.DO_NOT_WAIT


        // A missing network ad unit id becomes an empty string. Placement prefers adUnitId and
        // falls back to adType: with adUnitId null and adType "banner", placement is "banner".
        val adInfo = createAdInfo(adObject, adNetworkAdUnitId ?: "", adReferenceId).apply {
            this.extraData = adReferenceId
            this.placement = adUnitId ?: adType
            setCustomParams(lineItem, adFormat)
            this.networkAdUnitId = networkAdUnitIdKey
            this.adSdk = adNetworkSdk
        }

        // Both results are kept in fields so the display overload can reach the same handler
        // later.
        adNetwork = AdNetworkFactory.create(createAdNetworkParams(adObject, adInfo, listener))
        adInstance = adNetwork?.getHandler()

        // Any null along the chain, such as no network or no handler, yields DO_NOT_WAIT;
        // otherwise the result is the handler's own status after onAdLoaded.
        return adInstance
            ?.apply { onAdLoaded(adNetwork?.ensureReference()) }
            ?.getVerificationStatus()
            ?: VerificationStatus.DO_NOT_WAIT
    }

    /**
     * Always describes an ADMOST banner; the view and adUnitId are passed on as given.
     */
    fun createAdInfo(view: Any, adUnitId: String?, adReferenceId: Any?) = AdContainer(
        AdSdk.ADMOST,
        view,
        AdFormat.BANNER,
        adUnitId
    )

    override fun verifyAd(
        adObject: Any,
        adReferenceId: String?,
        adNetworkSdk: AdSdk,
        adNetworkAdUnitId: String?,
        networkAdUnitIdKey: String?,
        adType: String?,
        adUnitId: String?,
        lineItem: Map<*, *>?,
        listener: AdQualityListener?
    ) {
        super.verifyAd(
            adObject,
            adReferenceId,
            adNetworkSdk,
            adNetworkAdUnitId,
            networkAdUnitIdKey,
            adType,
            adUnitId,
            lineItem,
            listener
        )
        // If the load pass never created a handler, the display is dropped here.
        adInstance?.onAdDisplayed(adObject)
    }

    /**
     * The network id is sent as an Int, and the time as epoch milliseconds.
     */
    private fun reportNotVerified(adNetworkSdk: AdSdk, adObject: Any): Boolean {
        // Returns true whenever a reason exists, even when timeoutListener is null and
        // nothing is sent.
        return getNotVerifyReason(adNetworkSdk)?.let { reason ->
            timeoutListener?.onAdNotVerified(
                adObject,
                AdFormat.BANNER,
                reason,
                adNetworkSdk.id.toInt(),
                adNetworkSdk.getName(),
                System.currentTimeMillis()
            )
            true
        } ?: false
    }
}
