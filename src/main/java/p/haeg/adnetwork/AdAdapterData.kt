package p.haeg.adnetwork

import android.app.Activity
import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

/**
 * What a Pangle handler knows of its loaded ad: the mediator's data of it, and the parser that reads the
 * ad's JSON (its creative id, its content and whether it is a video), which the trackers check.
 */
class AdAdapterData(
    private val adInfo: AdContainer,
    var dataSource: AdDataSource,
    private val adFormat: AdFormat,
    private val dataParser: AdBaseAdapter<Any>,
    supportedActivities: List<String>?,
    eventBus: EventBus?,
) : BaseAdContainer(supportedActivities, eventBus) {

    val adapter: AdBaseAdapter<Any>
        get() = dataParser

    val adDataResult: AdBaseAdapter<Any>
        get() = dataParser

    fun getMetaDataExtractor(): AdBaseAdapter<Any> = dataParser

    fun onActivityDisplayed(activity: Activity?) = setActivity(activity)

    /** The parser reads the loaded ad; the source it found the data in replaces the default one. */
    override fun onAdLoaded(ad: Any?) {
        ad ?: return
        viewRef = WeakReference(ad)
        dataParser.setAdReference(WeakReference(ad))
        dataParser.getDataType()?.let { dataSource = it }
    }

    override fun getSdk(): AdSdk = AdSdk.PANGLE

    override fun getAdUnitId(): String = adInfo.placementId

    override fun getMediationSdk(): AdSdk = adInfo.adSdkOrigin

    override fun getResponseId(): String? = adInfo.responseId

    override fun getAdSize(): AdSize = adInfo.getSizeOrDefault(adFormat)

    override fun getTrackingId(webView: Any?): String = dataParser.getAdapterName()

    override fun getAdContent(): String? = dataParser.getPlacementId()

    override fun getDataExtractor(): AdAdapter<*> = dataParser

    override val adType: AdContentType
        get() = dataParser.getContentType()

    override val adContainer: ViewGroup?
        get() = adInfo.getReferent() as? ViewGroup

    /** The handler releases its holder once; nothing of the ad is kept after that. */
    override fun release() {
        destroy()
        dataParser.release()
    }
}
