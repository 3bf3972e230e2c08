/*
 * Checks banner ads in two steps. The verifyAd overload taking a timeout listener runs at load: it
 * reports an unverified reason if there is one, otherwise wraps the ad in an AdContainer, builds
 * the ad network through the factory and returns the handler's verification status. The overload
 * taking a quality listener runs at display and forwards the ad to the handler kept by the first
 * step, so it does no more than the base call if that step never ran or built no handler.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class GraviteBannerAdapter(mediationParams: MediationParams) : BaseMediationAdapter(mediationParams) {
    override fun verifyAd(
        adObject: Any,
        params: String?,
        adNetworkSdk: AdSdk,
        adMarkup: String?,
        adNetworkName: String?,
        adUnitId: String?,
        adUnitName: String?,
        customParams: Map<*, *>?,
        listener: AdQualityTimeoutListener?,
    ): VerificationStatus {
        super.verifyAd(adObject, params, adNetworkSdk, adMarkup, adNetworkName, adUnitId, adUnitName, customParams, listener)
        if (reportUnverifiedReason(adNetworkSdk, adObject)) {
            return VerificationStatus.DO_NOT_WAIT
        }
        // A null markup becomes an empty string, and the placement prefers the unit name over the
        // unit ID.
        val adObjectParams = createParams(adObject, adMarkup ?: "", params).apply {
            setExtraData(params)
            setPlacement(adUnitName ?: adUnitId)
            setCustomParams(customParams, adFormat)
            setNetworkAdUnitId(adNetworkName)
            setAdSdk(adNetworkSdk)
        }

        val adNetworkParams = createAdNetworkParams(
            adObject,
            adObjectParams,
            listener,
        )
        adNetwork = AdNetworkFactory.create(adNetworkParams)
        adInstance = adNetwork?.getHandler()
        // DO_NOT_WAIT also covers the factory giving no network or no handler.
        return adInstance?.let {
            it.onAdLoaded(adNetwork?.ensureReference())
            it.verificationStatus
        } ?: VerificationStatus.DO_NOT_WAIT
    }

    /**
     * extraData is not used, and the format is always BANNER.
     */
    fun createParams(view: Any, adMarkup: String?, extraData: Any?): AdContainer =
        AdContainer(
            AdSdk.GRAVITE,
            view,
            AdFormat.BANNER,
            adMarkup,
        )

    override fun verifyAd(
        adObject: Any,
        params: String?,
        adNetworkSdk: AdSdk,
        adMarkup: String?,
        adNetworkName: String?,
        adUnitId: String?,
        adUnitName: String?,
        customParams: Map<*, *>?,
        listener: AdQualityListener?,
    ) {
        super.verifyAd(adObject, params, adNetworkSdk, adMarkup, adNetworkName, adUnitId, adUnitName, customParams, listener)
        adInstance?.onAdDisplayed(adObject)
    }

    private fun reportUnverifiedReason(adNetworkSdk: AdSdk, adObject: Any): Boolean {
        return getNotVerifyReason(adNetworkSdk)?.let {
            timeoutListener?.onAdNotVerified(
                adObject,
                AdFormat.BANNER,
                it,
                adNetworkSdk.id.toInt(),
                adNetworkSdk.getName(),
                System.currentTimeMillis(),
            )
            // Returns from reportUnverifiedReason itself, so true means a reason was found and
            // reported.
            return true
        } ?: false
    }
}
