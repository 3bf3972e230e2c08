package p.haeg.adnetwork

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdResult
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.AdStateResult
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * A direct mediation's verifier of its ads of one format. The mediation hands each loaded ad to the
 * load-time verifyAd with a timeout listener, which hears the verdict (or a timeout when none comes
 * in time), and tells the show-time verifyAd when it shows the ad. Subclasses build the ad's
 * container and ask AdNetworkFactory for the handler of the network that served it.
 */
abstract class BaseMediationAdapter(mediationParams: MediationParams) : AdWrapper {
    @JvmField
    val adFormat: AdFormat = mediationParams.adFormat
    private val mediator = mediationParams.adSdk
    private val ahListener = mediationParams.ahListener
    private val inAppBidding = mediationParams.inAppBidding

    @JvmField
    var timeoutListener: AdQualityTimeoutListener? = null

    @JvmField
    var adNetwork: AbstractAdNetwork? = null

    @JvmField
    var adInstance: AdInstance? = null

    /**
     * Load time: keeps the listener, watches the ad among the direct mediation's ads and starts the
     * wait for its verdict. Subclasses answer the status.
     */
    open fun verifyAd(
        adObject: Any, adId: String?, adNetworkSdk: AdSdk, networkName: String?, adUnitId: String?,
        placement: String?, customPlacement: String?, customParams: Map<*, *>?, listener: AdQualityTimeoutListener?,
    ): VerificationStatus {
        timeoutListener = listener
        AdQualitySdkManager.getAdQualityManager().directMediationAdReferences.add(adFormat, adObject, this)
        listener?.startTimeout(adObject, adFormat, adNetworkSdk.id, adNetworkSdk.name)
        return VerificationStatus.DO_NOT_WAIT
    }

    /** Show time: later verdicts on the ad go to this listener, as incidents on display. */
    open fun verifyAd(
        adObject: Any, adId: String?, adNetworkSdk: AdSdk, networkName: String?, adUnitId: String?,
        placement: String?, customPlacement: String?, customParams: Map<*, *>?, listener: AdQualityListener?,
    ) {
        timeoutListener?.setDisplayListener(adObject, listener)
        adInstance?.params?.adUnit?.markShown()
    }

    /** Why an ad that this network served cannot be verified, or null when it can. */
    fun getNotVerifyReason(adNetworkSdk: AdSdk): DirectMediationAdNotVerifyReason? =
        if (AdSdkRegistry.getInstance().isAdFormatSupported(adNetworkSdk, adFormat)) null
        else DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED

    open fun createAdContainer(view: Any, networkParams: String?, analytic: Any?): AdContainer =
        AdContainer(mediator, view, adFormat, networkParams)

    /** The handler's holder of one ad: its own reporter and event bus, the listeners to tell. */
    fun createAdNetworkParams(adObject: Any, ad: AdContainer, listener: AdQualityTimeoutListener?): AdHolder =
        AdHolder(AdContext(), ad, adObject, EventBus(IoDispatcherHolder.scope()), ahListener, listener, inAppBidding)

    override fun getResult(): AdResult = adInstance?.adResult ?: AdResult(AdStateResult.UNKNOWN)

    override fun getAdResult(): AdResult = result

    override fun onDestroy() {
        adNetwork?.release()
        adNetwork = null
        adInstance = null
    }

    override fun onClose() {
        adInstance?.onClose()
    }

    override fun onError() {
        adInstance?.onError()
    }

    override fun onShow() {}

    override fun onLoad(o: Any?) {}

    override fun getAdObject(): Any? = adNetwork?.getAdNetworkParams()?.adView

    override fun getAdUnitId(): String? = adNetwork?.getAdNetworkParams()?.getMediatorData()?.placementId
}
