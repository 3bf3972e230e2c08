package p.haeg.adnetwork

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding
import java.lang.ref.WeakReference

class PrebidBannerAd(
    private val inAppBidding: InAppBidding,
    adTypes: List<String>?,
    private val dataExtractor: PrebidMetaData,
    private val mediatorExtraData: AdContainer?,
    private val adView: AdDataSource?,
    eventBus: EventBus?
) : BaseAdContainer(adTypes, eventBus) {

    /** The same, with the arguments in the order the interstitial handler names them. */
    constructor(
        metaDataHolder: InAppBidding,
        psFeeds: List<String>?,
        adapterData: PrebidMetaData,
        initialViewedResult: AdDataSource?,
        eventBus: EventBus?,
        mediatorData: AdContainer?,
    ) : this(metaDataHolder, psFeeds, adapterData, mediatorData, initialViewedResult, eventBus)

    /** The same, as the native factory names the arguments: a native bid is read by its cache id. */
    constructor(
        bidding: InAppBidding,
        adObject: List<String>?,
        cache: PrebidCacheIdAdapter,
        mediatorExtraData: AdContainer?,
        dataSource: AdDataSource?,
        eventBus: EventBus?,
    ) : this(bidding, adObject, cache as PrebidMetaData, mediatorExtraData, dataSource, eventBus)

    init {
        // The handler builds this holder once its ad has loaded: the bid is read at once.
        onAdLoaded(null)
    }

    override fun getTrackingId(adObject: Any?): String {
        return dataExtractor.adUnitId
    }

    override fun onAdLoaded(adObject: Any?) {
        // The callback argument is ignored; the ad object is looked up again from the bidding
        // object and mediator data.
        val adObject = AdObjectProvider.getObject(inAppBidding, mediatorExtraData)
        adObject?.let { dataExtractor.setAdReference(WeakReference(it)) }
    }

    override fun getDataExtractor(): PrebidMetaData {
        return dataExtractor
    }

    fun onDisplayed() {
        //ignored
    }

    val view: AdDataSource?
        get() = adView
    val reservedView: Nothing?
        get() = null
    val bidderId: String?
        get() = dataExtractor.mraidMarkup
    override fun getSdk(): AdSdk
        = AdSdk.PREBID
    override val adType: AdContentType
        get() = dataExtractor.adType
    /**
     * Empty string, not null, when there is no mediator data.
     */
    override fun getAdUnitId(): String
        = mediatorExtraData?.placementId ?: ""
    override fun getResponseId(): String?
        = mediatorExtraData?.responseId
    override val adContainer: ViewGroup?
        get() = mediatorExtraData?.referent as? ViewGroup
    val currency: String?
        get() = dataExtractor.vastMarkup
    /**
     * Falls back to the default banner size when there is no mediator data.
     */
    override fun getAdSize(): AdSize
        = mediatorExtraData?.getSizeOrDefault(AdFormat.BANNER)
            ?: AdSize(AdFormat.BANNER)
    override fun getMediationSdk(): AdSdk
        = mediatorExtraData?.mediatorSdk ?: AdSdk.NONE

    override fun getAdFormatType(): AdDataSource? = view

    /** The bid's creative: its VAST or MRAID markup, or its native JSON. */
    override fun getAdContent(): String? = currency ?: bidderId ?: dataExtractor.jsonData?.toString()

    /**
     * The hierarchy listener is cleared only when the bidding object is a view group; mediator
     * data is cleared after the base destroy.
     */
    override fun destroy() {
        if (inAppBidding is ViewGroup) {
            inAppBidding.setOnHierarchyChangeListener(null);
        }
        super.destroy()
        mediatorExtraData?.clear()
    }

}
