/*
 * Checks Yandex interstitials during mediation, following the banner path but wrapping the ad in a
 * SafeframeContainer. On load, verifyAd reports the ad and returns DO_NOT_WAIT when the SDK gives
 * a reason not to verify. Otherwise it builds the container, creates the ad network and keeps its
 * handler. It then returns the handler's answer on whether diagnosis happens only on display. The
 * display-time verifyAd passes the shown ad to that stored handler, so it does nothing if
 * load-time verification never set one.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class YandexInterstitialVerifier(
    mediationParams: MediationParams
) : BaseMediationAdapter(
    mediationParams
) {

    override fun verifyAd(
        adObject: Any,
        adFormat: String?,
        adNetworkSdk: AdSdk,
        version: String?,
        mediationVersion: String?,
        id: String?,
        placement: String?,
        customParams: Map<*, *>?,
        listener: AdQualityTimeoutListener?
    ): VerificationStatus {

        super.verifyAd(
            adObject,
            adFormat,
            adNetworkSdk,
            version,
            mediationVersion,
            id,
            placement,
            customParams,
            listener
        )

        if (reportUnverified(adNetworkSdk, adObject)) {
            return VerificationStatus.DO_NOT_WAIT
        }

        val sfContainer = createAdInfo(adObject, version ?: "", adFormat)
            .apply {
                setExtraData(adFormat)
                // The placement is the given placement, or id when that is null.
                setPlacement(placement ?: id)
                setCustomParams(customParams, mediationInfo)
                setNetworkAdUnitId(mediationVersion)
                setAdSdk(adNetworkSdk)
            }

        adNetwork = AdNetworkFactory.create(
            createAdNetworkParams(adObject, sfContainer, listener)
        )
        handler = adNetwork?.getHandler()
        // With a handler, its answer is returned at once; the DO_NOT_WAIT below is reached only
        // when there is no handler.
        handler?.let {
            it.onAdLoaded(adNetwork?.ensureReference())
            return it.isAdNetworkDiagnosingOnlyOnDisplay()
        }

        return VerificationStatus.DO_NOT_WAIT
    }

    /**
     * The format is fixed to INTERSTITIAL whatever the caller passes.
     */
    fun createAdInfo(view: Any, adUnitId: String?, extraData: Any?): SafeframeContainer {
        return SafeframeContainer(
            AdSdk.YANDEX,
            view,
            AdFormat.INTERSTITIAL,
            adUnitId
        )
    }

    override fun verifyAd(
        adObject: Any,
        version: String?,
        adNetworkSdk: AdSdk,
        mediationVersion: String?,
        adFormat: String?,
        id: String?,
        placement: String?,
        customParams: Map<*, *>?,
        listener: AdQualityListener?
    ) {

        super.verifyAd(
            adObject,
            version,
            adNetworkSdk,
            mediationVersion,
            adFormat,
            id,
            placement,
            customParams,
            listener
        )
        handler?.onAdShown(adObject)
    }

    /**
     * Returns true after telling the quality listener that the interstitial was not verified, with
     * the SDK's id, its name and the current time. Returns false when getNotVerifyReason gives
     * null.
     */
    private fun reportUnverified(adNetworkSdk: AdSdk, adObject: Any): Boolean {
        return getNotVerifyReason(adNetworkSdk)?.let { reason ->
            adQualityListener?.onAdNotVerified(
                adObject,
                AdFormat.INTERSTITIAL,
                reason,
                adNetworkSdk.id.toInt(),
                adNetworkSdk.getName(),
                System.currentTimeMillis()
            )
            true
        } ?: false
    }
}
