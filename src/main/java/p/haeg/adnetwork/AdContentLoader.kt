package p.haeg.adnetwork

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

/**
 * What a BidMachine handler knows of its loaded ad: the mediator's data of it, and the extractor that reads
 * the ad's creative id and markup, which the trackers check.
 */
open class AdContentLoader(
    ad: Any,
    packageNames: List<String>?,
    private val adFormat: AdFormat,
    private val mediaContainer: AdContainer,
    private val adNetworkAdapter: AdBaseAdapter<Any>,
    eventListener: EventBus?,
) : BaseAdContainer(packageNames, eventListener) {

    /** A native ad's holder: the ad, the mediator's data of it and the extractor of its assets. */
    constructor(
        adView: Any,
        adConfig: Any?,
        adFormat: AdFormat,
        sdkData: AdContainer,
        listener: AdBaseAdapter<Any>,
        eventBus: EventBus?,
    ) : this(adView, adConfig as? List<String>, adFormat, sdkData, listener, eventBus)

    init {
        viewRef = WeakReference(ad)
    }

    /** The extractor reads the ad the handler was made for, not the argument. */
    override fun onAdLoaded(ad: Any?) {
        viewRef?.let { adNetworkAdapter.setAdReference(it) }
    }

    override fun getSdk(): AdSdk = AdSdk.BID_MACHINE

    override fun getAdUnitId(): String = mediaContainer.placementId

    override fun getMediationSdk(): AdSdk = mediaContainer.adSdkOrigin

    override fun getResponseId(): String? = mediaContainer.responseId

    override fun getAdSize(): AdSize = mediaContainer.getSizeOrDefault(adFormat)

    override fun getTrackingId(webView: Any?): String = adNetworkAdapter.getAdapterName()

    override fun getAdContent(): String? = adNetworkAdapter.getPlacementId()

    override fun getDataExtractor(): AdAdapter<*> = adNetworkAdapter

    override val adType: AdContentType
        get() = adNetworkAdapter.getContentType()

    override val adContainer: ViewGroup?
        get() = viewRef?.get() as? ViewGroup

    /** The handler releases its holder once; nothing of the ad is kept after that. */
    override fun release() {
        destroy()
    }
}

/** The names BidMachine's native provider and rewarded handler give the holder. */
typealias NativeAdCallParams = AdContentLoader
typealias RewardedVastFeature = AdContentLoader

/** A BidMachine banner's holder: its bidder reads the banner's creative id. */
class BidMachineAdHandler(
    adView: Any,
    vastView: Any?,
    adFormat: AdFormat,
    format: AdContainer,
    bidder: BidMachineAdWrapper,
    val hasBidding: Boolean,
) : AdContentLoader(adView, null, adFormat, format, bidder, null)
