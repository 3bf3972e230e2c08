package p.haeg.adnetwork

import android.app.Activity
import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

/**
 * An ad's data as its wrapper or handler checks it: the network and unit from the container (the network is the
 * container's own SDK when it has none other), the kind of creative, and what the extractor reads out of the ad
 * once it loaded (for a parser of Pangle's fullscreen ads and banners: the creative id, the ad's JSON and whether it
 * is a video). A fullscreen ad is closed when it shows in one of the given activities after it was blocked.
 */
class AdAdapterData @JvmOverloads constructor(
    private val extractor: AdAdapter<Any>?,
    private var type: AdDataSource,
    private val adFormat: AdFormat,
    private val sdk: AdContainer,
    ad: Any?,
    eventBus: EventBus?,
    supportedActivities: List<String>? = null,
) : BaseAdContainer(supportedActivities, eventBus) {
    private var adRef = WeakReference(ad)

    /** A handler's holder: the mediator's container, the parser of the ad's data and the ad's activities. */
    constructor(
        adInfo: AdContainer,
        dataSource: AdDataSource,
        adFormat: AdFormat,
        dataParser: AdBaseAdapter<Any>,
        supportedActivities: List<String>?,
        eventBus: EventBus?,
    ) : this(dataParser, dataSource, adFormat, adInfo, null, eventBus, supportedActivities)

    private val parser: AdBaseAdapter<Any>?
        get() = extractor as? AdBaseAdapter<Any>

    var dataSource: AdDataSource
        get() = type
        set(value) {
            type = value
        }

    val adapter: AdAdapter<Any>?
        get() = extractor

    val adDataResult: AdAdapter<Any>?
        get() = extractor

    fun getMetaDataExtractor(): AdAdapter<Any>? = extractor

    fun onActivityDisplayed(activity: Activity?) = setActivity(activity)

    override fun getSdk(): AdSdk = sdk.adSdk.takeIf { it != AdSdk.NONE } ?: sdk.adSdkOrigin

    override fun getAdUnitId(): String = sdk.placementId ?: ""

    override fun getMediationSdk(): AdSdk = sdk.adSdkOrigin

    override fun getResponseId(): String? = sdk.responseId

    override fun getAdFormatType(): AdDataSource = type

    override fun getDataExtractor(): AdAdapter<*>? = extractor

    override fun getAdSize(): AdSize = sdk.getSizeOrDefault(adFormat)

    override fun getTrackingId(webView: Any?): String? = parser?.getAdapterName()

    override fun getAdContent(): String? = parser?.getPlacementId()

    override val adType: AdContentType
        get() = parser?.getContentType() ?: AdContentType.UNKNOWN

    override val adContainer: ViewGroup?
        get() = adRef.get() as? ViewGroup ?: sdk.getReferent() as? ViewGroup

    /** The extractor reads the loaded ad; the source a parser found the data in replaces the default one. */
    override fun onAdLoaded(ad: Any?) {
        ad?.let {
            viewRef = WeakReference(it)
            extractor?.setAdReference(WeakReference(it))
        }
        parser?.getDataType()?.let { type = it }
    }

    /** The handler releases its holder once; nothing of the ad is kept after that. */
    override fun release() {
        destroy()
    }

    override fun destroy() {
        super.destroy()
        adRef.clear()
        extractor?.release()
        sdk.clear()
    }
}
