/*
 * Verifies ad objects that arrive through custom mediation, but only while the SDK configuration
 * does not turn debug off. The timeout-listener overload of verifyAd wraps the ad in an
 * AdContainer and builds a network through AdNetworkFactory. It stores that network and its
 * handler in adNetwork and adInstance, and returns the status the handler reports. The listener
 * overload later tells the stored handler that the ad was displayed, so it relies on the first
 * overload having run.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class CustomMediationAdapter(
    mediationParams: MediationParams
) :

    BaseMediationAdapter(
        mediationParams
    ) {

    @Suppress("UNCHECKED_CAST")
    override fun verifyAd(
        adObject: Any,
        extraData: String?,
        adSdk: AdSdk,
        adType: String?,
        networkAdUnitId: String?,
        ahPlacement: String?,
        customPlacement: String?,
        configuration: Map<*, *>?,
        timeoutListener: AdQualityTimeoutListener?,
    ): VerificationStatus {
        super.verifyAd(
            adObject,
            extraData,
            adSdk,
            adType,
            networkAdUnitId,
            ahPlacement,
            customPlacement,
            configuration,
            timeoutListener
        )

        // Custom mediation is only allowed when the SDK runs in debug mode
        val sdkConfiguration = AdQualitySdkManager.getConfiguration()
        // Only an explicit false stops here; a null configuration or debug section makes the
        // comparison false, so verification continues.
        if (sdkConfiguration?.getDebug()?.isDebug == false) {
            Logger.warn("Custom Mediation Should Run Only On Debug")
            return VerificationStatus.DO_NOT_WAIT
        }
        if (isNotVerified(adSdk, adObject)) return VerificationStatus.DO_NOT_WAIT
        val adContainer = createAdContainer(adObject, adType ?: "", extraData)
            .apply {
                setExtraData(extraData)
                // A custom placement takes precedence over ahPlacement.
                setPlacement(customPlacement ?: ahPlacement)
                setCustomParams(configuration, adFormat)
                setNetworkAdUnitId(networkAdUnitId)
                setAdSdk(adSdk)
            }
        val network = AdNetworkFactory.create(
            createAdNetworkParams(
                adObject = adObject,
                ad = adContainer,
                listener = timeoutListener
            )
        )
        // This is assigned even when null, so a failed creation clears a network kept from an
        // earlier call.
        adNetwork = network
        if (network != null) {
            val handler = network.getHandler()
            adInstance = handler
            // The handler receives the loaded ad before its status is read; a missing handler or a
            // null status falls through to DO_NOT_WAIT.
            val status = handler?.let { adNetworkHandler ->
                adNetworkHandler.onAdLoaded(network.ensureReference())
                adNetworkHandler.getVerificationStatus()
            }
            if (status != null) {
                return status
            }
        }
        return VerificationStatus.DO_NOT_WAIT
    }

    /**
     * The container is tagged as a custom-SDK interstitial no matter what kind of ad it is;
     * extraData is ignored.
     */
    override fun createAdContainer(view: Any, adType: String?, extraData: Any?): AdContainer {
        return AdContainer(
            AdSdk.CUSTOM, view, AdFormat.INTERSTITIAL, adType
        )
    }

    override fun verifyAd(
        adObject: Any,
        extraData: String?,
        adSdk: AdSdk,
        adType: String?,
        networkAdUnitId: String?,
        ahPlacement: String?,
        customPlacement: String?,
        configuration: Map<*, *>?,
        listener: AdQualityListener?,
    ) {
        super.verifyAd(
            adObject,
            extraData,
            adSdk,
            adType,
            networkAdUnitId,
            ahPlacement,
            customPlacement,
            configuration,
            listener
        )
        // This does nothing unless the timeout-listener overload stored a handler in adInstance.
        adInstance?.onAdDisplayed(adObject)
    }


    /**
     * When getNotVerifyReason gives a reason, the inherited timeout listener hears of it with the
     * SDK id, name and current time, and this returns true.
     */
    private fun isNotVerified(sdk: AdSdk, o: Any): Boolean {
        val notVerifyReason = getNotVerifyReason(sdk)
        if (notVerifyReason != null) {
            timeoutListener?.onAdNotVerified(
                o,
                AdFormat.INTERSTITIAL,
                notVerifyReason,
                sdk.id.toInt(),
                sdk.getName(),
                System.currentTimeMillis()
            )
            return true
        }
        return false
    }
}
