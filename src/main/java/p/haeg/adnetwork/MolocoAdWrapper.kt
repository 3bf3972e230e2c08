/*
 * Wraps a mediated ad: the ad object is held weakly, its data comes from the given extractor, and
 * ids, SDKs and the container view come from the mediator data. destroy, also reached through
 * release, drops the weak reference, clears the mediator data and releases the extractor, so a
 * later onAdLoaded finds no view.
 */
package p.haeg.adnetwork

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class MolocoAdWrapper(
    ad: Any,
    viewabilityLayerTags: List<String>?,
    val adFormat: AdFormat,
    val mediatorExtraData: AdContainer,
    val extractor: AdBaseAdapter<Any>,
    eventBus: EventBus,
) : BaseAdContainer(viewabilityLayerTags, eventBus) {

    init {
        viewRef = WeakReference(ad)
    }

    override fun onAdLoaded(adObj: Any?) {
        viewRef?.let {
            extractor.setAdReference(it)
        }
    }

    /**
     * Uses the extractor's adapter name, falling back to the mediator's value for this mediation
     * and ad SDK pair, and to an empty string when that is missing too.
     */
    override fun getTrackingId(webView: Any?): String {
        var name = extractor.getAdapterName()
        if (name.isEmpty()) {
            name = mediatorExtraData.getValueForSdk(getMediationSdk(), getSdk()).orEmpty()
        }
        return name
    }

    override fun destroy() {
        super.destroy()
        viewRef?.clear()
        viewRef = null
        mediatorExtraData.clear()
        extractor.release()
    }

    override val adType: AdContentType
        get() = extractor.getContentType()

    fun getAdDataSource(): AdDataSource? {
        return extractor.getDataType()
    }

    /** The handler releases its holder once; nothing of the ad is kept after that. */
    override fun release() {
        destroy()
    }

    override fun getAdUnitId(): String {
        return mediatorExtraData.adUnitId
    }

    override val adContainer: ViewGroup? get() {
        val adView = mediatorExtraData.referent
        // Only a ViewGroup referent counts as a container; any other object, or none, gives null.
        if (adView is ViewGroup) {
            return adView
        }
        return null
    }

    override fun getDataExtractor(): AdAdapter<Any> {
        return extractor
    }

    override fun getAdSize(): AdSize {
        return AdSize(adFormat)
    }

    override fun getMediationSdk(): AdSdk {
        return mediatorExtraData.mediatorSdk
    }

    override fun getSdk(): AdSdk {
        return AdSdk.MOLOCO
    }

    fun getExtraInfo(): String {
        return ""
    }

    override fun getResponseId(): String? {
        return mediatorExtraData.responseId
    }

    /**
     * Only string data is returned; a JSONObject or other value held by the extractor gives null,
     * the same as getExtractedDataText.
     */
    override fun getAdContent(): String? {
        return (extractor.data as? String)?.let {
            it
        }
    }

    fun getExtractedDataText(): String? {
        return (extractor.data as? String)?.let {
            it
        }
    }
}
