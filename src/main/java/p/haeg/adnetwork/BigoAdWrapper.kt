/*
 * Wraps a Bigo ad as a `BaseAdContainer`, holding the ad weakly from construction onward. Queries
 * about the adapter, placement, content type and ad data go to the extractor. Ad unit ID, response
 * ID, container view, size and mediation SDK come from the mediator data. Teardown goes through
 * `destroy`: the base class first, then the ad reference, then the mediator data, and last the
 * extractor.
 */
package p.haeg.adnetwork

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class BigoAdWrapper(
    ad: Any,
    private val adUnitIds: List<String>?,
    private val adFormat: AdFormat,
    private val mediatorExtraData: AdContainer,
    private val extractor: AdBaseAdapter<Any>,
    eventBus: EventBus
) : BaseAdContainer(adUnitIds, eventBus) {

    init {
        // Set here so that `onAdLoaded` has a reference to hand to the extractor.
        viewRef = WeakReference(ad)
    }

    /**
     * The `webView` argument is not consulted; the result is always the extractor's adapter name.
     */
    override fun getTrackingId(webView: Any?): String {
        return extractor.getAdapterName()
    }

    override fun destroy() {
        super.destroy()
        viewRef?.clear()
        viewRef = null
        // This clears the mediator data shared with the caller, so ad unit ID, response ID and
        // size queries rely on that object's cleared state afterwards.
        mediatorExtraData.clear()
        extractor.release()
    }

    override fun onAdLoaded(ad: Any?) {
        // After `destroy`, `viewRef` is null and the extractor receives nothing.
        viewRef?.let {
            extractor.setAdReference(it)
        }
    }

    override fun getDataExtractor(): AdAdapter<Any> {
        return extractor
    }

    /** The handler releases its holder once; nothing of the ad is kept after that. */
    override fun release() {
        destroy()
    }

    fun getAdData(): AdDataSource? {
        return extractor.getDataType()
    }

    override fun getAdContent(): String? {
        return extractor.getPlacementId()
    }

    override fun getSdk(): AdSdk {
        return AdSdk.BIGO_ADS
    }

    override val adType: AdContentType
        get() = extractor.getContentType()

    override fun getAdUnitId(): String {
        return mediatorExtraData.getPlacementId()
    }

    fun getAdNetworkName(): String {
        return ""
    }

    override fun getResponseId(): String? {
        return mediatorExtraData.getResponseId()
    }

    override val adContainer: ViewGroup?
        get() = (mediatorExtraData.getReferent() as? ViewGroup)

    fun getAdPlacement(): String? {
        return extractor.getPlacement()
    }

    override fun getAdSize(): AdSize {
        // Uses the mediator's size, falling back to a default chosen by this wrapper's ad format.
        return mediatorExtraData.getSizeOrDefault(adFormat)
    }

    override fun getMediationSdk(): AdSdk {
        return mediatorExtraData.getAdSdkOrigin()
    }
}
