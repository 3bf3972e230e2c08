/*
 * Verifies XMediator interstitial ads in two steps. The load-time verifyAd reports and skips ads
 * that have a not-verify reason. Otherwise it builds an ad container and parameters, creates the
 * network handler and returns that handler's verification status. The display-time verifyAd
 * forwards the display to the same handler through adInstance, so it reaches a handler only after
 * a load-time call has stored one.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class XMediatorInterstitialVerifier(
    mediationParams: MediationParams
) : BaseMediationAdapter(mediationParams) {

    override fun verifyAd(
        adObject: Any,
        s: String?,
        adNetworkSdk: AdSdk,
        s1: String?,
        s2: String?,
        s3: String?,
        s4: String?,
        map: Map<*, *>?,
        qualityTimeoutListener: AdQualityTimeoutListener?
    ): VerificationStatus {
        super.verifyAd(adObject, s, adNetworkSdk, s1, s2, s3, s4, map, qualityTimeoutListener)
        // When getNotVerifyReason gives a reason, the timeout listener hears that the ad was not
        // verified, and the caller is told not to wait.
        if (shouldNotVerify(adNetworkSdk, adObject))
            return VerificationStatus.DO_NOT_WAIT

        // A null s1 becomes an empty string, and it ends up as the container's last argument.
        val adContainer = createAdContainer(adObject, s1 ?: "", s)
        adContainer.setExtraData(s)
        // Placement uses s4, falling back to s3 when s4 is null.
        adContainer.setPlacement(s4 ?: s3)
        adContainer.setCustomParams(map, adFormat)
        adContainer.setNetworkAdUnitId(s2)
        adContainer.setAdSdk(adNetworkSdk)

        val adNetworkParams = createAdNetworkParams(adObject, adContainer, qualityTimeoutListener)

        val adNetwork = AdNetworkFactory.create(adNetworkParams)
        val handler = adNetwork?.getHandler()
        // Stores the handler, or null when the factory gives none, for the display-time overload
        // to use.
        adInstance = handler

        // With a handler, it is told the ad loaded, using the ad view from the params, and its own
        // status is returned; with no handler the caller does not wait.
        return if (handler != null) {
            handler.onAdLoaded(adNetwork?.getAdNetworkParams()?.adView)
            handler.getVerificationStatus()
        } else {
            VerificationStatus.DO_NOT_WAIT
        }
    }

    override fun createAdContainer(view: Any, s: String?, extraData: Any?): AdContainer {
        // Every container is tagged XMEDIATOR and INTERSTITIAL, whatever object is passed in.
        return AdContainer(AdSdk.XMEDIATOR, view, AdFormat.INTERSTITIAL, s)
    }

    private fun shouldNotVerify(sdk: AdSdk, adObject: Any): Boolean {
        val reason = getNotVerifyReason(sdk)
        reason?.let {
            timeoutListener?.onAdNotVerified(
                adObject,
                AdFormat.INTERSTITIAL, it, sdk.id, sdk.getName(), System.currentTimeMillis()
            )
            return true
        }
        return false
    }

    override fun verifyAd(
        adObject: Any,
        adData: String?,
        adNetworkSdk: AdSdk,
        s1: String?,
        s2: String?,
        s3: String?,
        s4: String?,
        map: Map<*, *>?,
        listener: AdQualityListener?
    ) {
        super.verifyAd(adObject, adData, adNetworkSdk, s1, s2, s3, s4, map, listener)
        // Nothing is forwarded when no handler was stored at load time.
        adInstance?.onAdDisplayed(adObject)
    }
}
