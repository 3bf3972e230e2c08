/*
 * Verifies interstitial ads for a direct mediation under the AUTOMATTIC SDK. The load-time
 * verifyAd first lets the base class keep the timeout listener and start the timeout. If the
 * network's interstitial format is unsupported, it reports that and returns DO_NOT_WAIT; otherwise
 * it fills an AdContainer, gets a handler from AdNetworkFactory and reports the load to it. The
 * show-time verifyAd forwards the displayed ad to that handler, so on one instance the load call
 * must come before the show call.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class AutomatticInterstitialAdapter(mediationParams: MediationParams) :
    BaseMediationAdapter(mediationParams) {

    @Suppress("UNCHECKED_CAST")
    final override fun verifyAd(
        adObject: Any,
        adNetwork: String?,
        adNetworkSdk: AdSdk,
        placementOverride: String?,
        networkAdUnitIdOverride: String?,
        verificationChain: String?,
        verificationChain2: String?,
        customParams: Map<*, *>?,
        adQualityTimeoutListener: AdQualityTimeoutListener?
    ): VerificationStatus {

        super<BaseMediationAdapter>.verifyAd(
            adObject,
            adNetwork,
            adNetworkSdk,
            placementOverride,
            networkAdUnitIdOverride,
            verificationChain,
            verificationChain2,
            customParams,
            adQualityTimeoutListener
        )

        // Relies on timeoutListener having just been set by the super call; a true result means
        // the listener has already been told why the ad cannot be verified.
        if (shouldSkipVerification(adNetworkSdk, adObject as Any)) {
            return VerificationStatus.DO_NOT_WAIT
        }

        val adContainer = createAdContainer(adObject, placementOverride ?: "", adNetwork)
        adContainer.setExtraData(adNetwork)
        // The second chain value wins when both are set; when neither is set, the placement is
        // null.
        adContainer.setPlacement(verificationChain2 ?: verificationChain)
        adContainer.setCustomParams(customParams, adFormat)
        adContainer.setNetworkAdUnitId(networkAdUnitIdOverride)
        adContainer.setAdSdk(adNetworkSdk)

        val adNetworkParams = createAdNetworkParams(
            adObject,
            adContainer,
            adQualityTimeoutListener
        )
        val blueprint =
            AdNetworkFactory.create(adNetworkParams)

        // Stays null when the factory has no network for these params, and the show-time call then
        // does nothing beyond the base class.
        adInstance = blueprint?.getHandler()

        adInstance?.let {
            // The handler is told of the load with the view kept in the factory-made network's
            // params, not with the raw adObject.
            it.onAdLoaded(blueprint?.getAdNetworkParams()?.adView)
            return it.verificationStatus
        } ?: run {
            return VerificationStatus.DO_NOT_WAIT
        }
    }

    override fun verifyAd(
        adObject: Any,
        adSdk: String?,
        adNetworkSdkOverride: AdSdk,
        placementOverride: String?,
        networkAdUnitIdOverride: String?,
        verificationChain: String?,
        verificationChain2: String?,
        paramsMap: Map<*, *>?,
        adQualityListener: AdQualityListener?
    ) {
        super.verifyAd(
            adObject,
            adSdk,
            adNetworkSdkOverride,
            placementOverride,
            networkAdUnitIdOverride,
            verificationChain,
            verificationChain2,
            paramsMap,
            adQualityListener
        )
        adInstance?.onAdDisplayed(adObject)
    }

    fun shouldSkipVerification(adNetworkSdk: AdSdk, adObject: Any): Boolean {
        val status = getNotVerifyReason(adNetworkSdk)
        status?.let { reason ->
            timeoutListener?.onAdNotVerified(
                adObject,
                AdFormat.INTERSTITIAL,
                reason,
                adNetworkSdk.id,
                adNetworkSdk.name,
                System.currentTimeMillis()
            )
            return true
        } ?: return false
    }

    override fun createAdContainer(
        adObject: Any,
        verificationChain: String?,
        networkAdUnitIdOverride: Any?
    ): AdContainer {
        // Always built for AUTOMATTIC interstitials, whatever mediator the base params name.
        return AdContainer(
            AdSdk.AUTOMATTIC,
            adObject,
            AdFormat.INTERSTITIAL,
            verificationChain,
        )
    }
}
