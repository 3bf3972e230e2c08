/*
 * Checks Yandex banners during mediation. The first verifyAd returns DO_NOT_WAIT early when the
 * SDK gives a reason not to verify. Otherwise it builds an AdContainer, creates the ad network and
 * its handler, hands the handler the loaded ad and returns the handler's status. The second
 * verifyAd runs for the shown ad and registers it with that stored handler. It depends on the
 * first call having run, because until then the handler is null and nothing is registered.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class YandexBannerVerifier(mediationParams: MediationParams) : BaseMediationAdapter(mediationParams) {

    override fun verifyAd(
        adObject: Any,
        sdkVersion: String?,
        adNetworkSdk: AdSdk,
        apiVersion: String?,
        adUnitId: String?,
        adPlacement: String?,
        extraData: String?,
        customParams: Map<*, *>?,
        listener: AdQualityTimeoutListener?
    ): VerificationStatus {
        super.verifyAd(
            adObject,
            sdkVersion,
            adNetworkSdk,
            apiVersion,
            adUnitId,
            adPlacement,
            extraData,
            customParams,
            listener
        )
        // A non-null reason from getNotVerifyReason has already gone to the timeout listener by
        // the time this returns, and no ad network is built.
        if (rejectIfUnverified(adNetworkSdk, adObject)) return VerificationStatus.DO_NOT_WAIT
        val format = createAdInfo(adObject, apiVersion ?: "", sdkVersion)
        format.setExtraData(sdkVersion)
        // A non-null extraData takes the place of adPlacement as the placement.
        format.setPlacement(extraData ?: adPlacement)
        format.setCustomParams(customParams, mediationConfig)
        format.setNetworkAdUnitId(adUnitId)
        format.setAdSdk(adNetworkSdk)

        val adReference =
            AdNetworkFactory.create(createAdNetworkParams(adObject, format, listener))
        adNetwork = adReference

        adNetworkHandler = adReference?.getHandler()
        // If the factory gives no network or the network gives no handler, the status falls back
        // to DO_NOT_WAIT.
        return adNetworkHandler?.let {
            it.onAdLoaded(adNetwork?.ensureReference())
            it.getVerificationStatus()
        } ?: VerificationStatus.DO_NOT_WAIT
    }

    override fun verifyAd(
        adObject: Any,
        adMarkup: String?,
        adNetworkSdk: AdSdk,
        sdkVersion: String?,
        apiVersion: String?,
        adUnitId: String?,
        extraData: String?,
        customData: Map<*, *>?,
        listener: AdQualityListener?
    ) {
        super.verifyAd(
            adObject,
            adMarkup,
            adNetworkSdk,
            sdkVersion,
            apiVersion,
            adUnitId,
            extraData,
            customData,
            listener
        )
        adNetworkHandler?.register(adObject)
    }

    /**
     * Returns true after reporting the ad as an unverified banner, with the SDK's id, its name and
     * the current time. Returns false when there is no reason.
     */
    fun rejectIfUnverified(
        adNetworkSdk: AdSdk,
        adObject: Any?
    ): Boolean {
        getNotVerifyReason(adNetworkSdk)?.let {
            adQualityTimeoutListener?.onAdNotVerified(
                adObject,
                AdFormat.BANNER,
                it,
                adNetworkSdk.id.toInt(),
                adNetworkSdk.getName(),
                System.currentTimeMillis()
            )
            return true
        }
        return false
    }

    fun createAdInfo(
        view: Any,
        adUnitId: String?,
        sdkVersion: Any?,
    ): AdContainer {
        return AdContainer(
            AdSdk.YANDEX,
            view, AdFormat.BANNER,
            adUnitId
        )
    }

}
