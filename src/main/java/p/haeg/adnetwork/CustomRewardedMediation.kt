/*
 * Verifies rewarded ads through a custom mediation path meant only for debug builds. The first
 * verifyAd overload calls the parent and stops early when the configuration turns debug off or a
 * not-verified reason exists. Otherwise it builds an AdContainer, wraps it in ad network
 * parameters, creates an ad network through AdNetworkFactory and tells that network's handler the
 * ad loaded. The handler is kept in adInstance, so the second overload, called at display time,
 * can pass onAdDisplayed to it. While adInstance is null, that call only reaches the parent.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class CustomRewardedMediation(mediationParams: MediationParams) :
    BaseMediationAdapter(mediationParams) {

    override fun verifyAd(
        adObject: Any,
        impressionId: String?,
        adNetworkSdk: AdSdk,
        adFormat: String?,
        adUnit: String?,
        networkVersion: String?,
        sdkVersion: String?,
        customParams: Map<*, *>?,
        loggerListener: AdQualityTimeoutListener?
    ): VerificationStatus {
        super.verifyAd(
            adObject,
            impressionId,
            adNetworkSdk,
            adFormat,
            adUnit,
            networkVersion,
            sdkVersion,
            customParams,
            loggerListener
        )

        val mConfiguration = AdQualitySdkManager.getConfiguration()
        val mConfigurationGlobal = mConfiguration?.getDebug()
        // A missing configuration or debug section lets verification go on; only an explicit
        // non-debug setting stops it.
        if (mConfiguration != null && mConfigurationGlobal != null) {
            if (!mConfigurationGlobal.isDebug) {
                Logger.log("Custom Mediation Should Run Only On Debug")
                return VerificationStatus.DO_NOT_WAIT
            }
        }

        // When getNotVerifyReason gives a reason, the timeout listener hears of it and the ad is
        // not waited for.
        if (reportNotVerified(adNetworkSdk, adObject)) {
            return VerificationStatus.DO_NOT_WAIT
        }

        val treeData = createVerificationParams(adObject, adFormat ?: "", impressionId)
        treeData.setExtraData(impressionId)
        // The placement slot takes sdkVersion, or networkVersion when sdkVersion is null.
        treeData.setPlacement(sdkVersion ?: networkVersion)
        treeData.setCustomParams(customParams, this.adFormat)
        treeData.setNetworkAdUnitId(adUnit)
        treeData.setAdSdk(adNetworkSdk)
        val mediateData = createAdNetworkParams(adObject, treeData, loggerListener)
        val mediationAndAdObject = AdNetworkFactory.create(mediateData)
        adNetwork = mediationAndAdObject


        // The handler's verificationStatus is returned when it is set; otherwise, as with a null
        // network or handler, the result is DO_NOT_WAIT.
        if (mediationAndAdObject != null) {
            val adNetworkHandler = mediationAndAdObject.getHandler()
            adInstance = adNetworkHandler
            adNetworkHandler?.also {
                it.onAdLoaded(mediationAndAdObject.ensureReference())
                it.verificationStatus?.also { status ->
                    return status
                }
            }
        }
        return VerificationStatus.DO_NOT_WAIT
    }

    override fun verifyAd(
        adObject: Any,
        impressionId: String?,
        adNetworkSdk: AdSdk,
        adFormat: String?,
        adUnit: String?,
        networkVersion: String?,
        sdkVersion: String?,
        customParams: Map<*, *>?,
        listener: AdQualityListener?
    ) {
        super.verifyAd(
            adObject,
            impressionId,
            adNetworkSdk,
            adFormat,
            adUnit,
            networkVersion,
            sdkVersion,
            customParams,
            listener
        )
        adInstance?.onAdDisplayed(adObject)
    }

    fun createVerificationParams(
        view: Any,
        adFormat: String?,
        impressionId: Any?
    ): AdContainer {
        // The container is always tagged as a custom-SDK rewarded ad; only the view and the format
        // string vary.
        return AdContainer(AdSdk.CUSTOM, view, AdFormat.REWARDED, adFormat)
    }

    private fun reportNotVerified(
        adNetworkSdk: AdSdk,
        adObject: Any?
    ): Boolean {
        val reason = getNotVerifyReason(adNetworkSdk)
        return if (reason != null) {
            // The not-verified event carries the SDK's id and name and the current time in
            // milliseconds.
            timeoutListener?.onAdNotVerified(
                adObject,
                AdFormat.REWARDED,
                reason,
                adNetworkSdk.id,
                adNetworkSdk.getName(),
                System.currentTimeMillis()
            )
            true
        } else {
            false
        }
    }
}
