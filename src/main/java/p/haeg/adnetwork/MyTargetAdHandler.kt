/*
 * Wraps a loaded MYTARGET ad object as an ad container and answers metadata queries by delegating
 * to two collaborators. The extractor supplies the creative id, content, source and player type.
 * The mediator extra data supplies the ad unit, placement, container view, size and mediator SDK.
 * The ad object is held only weakly in viewRef, and onAdLoaded hands that reference to the
 * extractor for binding. destroy runs the base teardown first and then clears both collaborators.
 */
package p.haeg.adnetwork

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class MyTargetAdHandler(
    adObject: Any,
    adUnitIds: List<String>?,
    private val adFormat: AdFormat,
    private val mediatorExtraData: AdContainer,
    private var extractor: MyTargetMetaDataExtractor,
    eventBus: EventBus
) : BaseAdContainer(adUnitIds, eventBus), AdDataHolder {

    init {
        // A weak reference keeps this container from holding the ad object alive; onAdLoaded binds
        // only while viewRef itself is non-null.
        viewRef = WeakReference(adObject)
    }

    override fun getTrackingId(webView: Any?) = extractor.getAdapterName()

    override fun destroy() {
        super<BaseAdContainer>.destroy()
        extractor.release()
        mediatorExtraData.clear()
    }

    override fun getDataExtractor(): AdAdapter<*> = extractor

    override fun refreshConfig() {
        extractor.load()
    }

    fun getAdDataSource() = extractor.getDataType()

    /** The creative's HTML, else the native creative's JSON (its texts, link and media). */
    override fun getAdContent() = extractor.getSource() ?: extractor.getData()?.toString()

    override fun getSdk() = AdSdk.MYTARGET

    override val adType: AdContentType
        get() = extractor.getContentType()

    override fun getAdUnitId(): String = mediatorExtraData.adUnitId

    override fun getResponseId() = mediatorExtraData.responseId

    /**
     * Yields null instead of throwing when the referent is missing or is not a ViewGroup.
     */
    override val adContainer: ViewGroup?
        get() = mediatorExtraData.referent as? ViewGroup

    override fun getAdSize() = mediatorExtraData.getSizeOrDefault(adFormat)

    override fun getMediationSdk(): AdSdk = mediatorExtraData.mediatorSdk

    override fun onAdLoaded(ad: Any?) {
        viewRef?.let {
            extractor.setAdReference(it)
        }
    }

    fun getAdData(): Void? = null

    fun getAdView(): Void? = null

    /** The handler releases its holder once; nothing of the ad is kept after that. */
    override fun release() {
        destroy()
    }
}
