/*
 * Holds a Yandex native ad for inspection. The ad is kept only through a weak reference, and the
 * injected extractor reads its content on load. Identity, content type and data all come from that
 * extractor, with the mediator container supplying ids or acting as fallback. release tears down
 * both and drops the reference.
 */
package p.haeg.adnetwork

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

internal class YandexNativeAdAdapter(
    ad: Any,
    psFeeds: List<String>?,
    private val adFormat: AdFormat,
    private val mediatorExtraData: AdContainer,
    private val extractor: AdBaseAdapter<Any>,
    eventBus: EventBus
) : BaseAdContainer(psFeeds, eventBus), AdLoadCallback {

    init {
        viewRef = WeakReference(ad)
    }

    override fun getTrackingId(webView: Any?): String {
        // An empty extractor creative id falls back to the mediator's, and to an empty string if
        // that is null.
        return extractor.getCreativeId().ifEmpty {
            mediatorExtraData.getCreativeId(getMediationSdk(), getAdNetworkSdk()) ?: ""
        }
    }

    override fun onAdLoaded(ad: Any?) {
        // Does nothing once release has set viewRef to null.
        viewRef?.let { extractor.extract(it) }
    }

    /** The creative the reader found: a VAST video's XML, else the ad's JSON. */
    override fun getAdContent(): String? {
        return extractor.getData()?.toString()
    }

    override fun release() {
        // The base teardown runs first; then the reference and both helpers are released.
        destroy()
        viewRef?.clear()
        viewRef = null
        extractor.release()
        mediatorExtraData.release()
    }

    override fun getAdUnitId(): String {
        return mediatorExtraData.adUnitId
    }

    override val adType: AdContentType
        get() = extractor.getContentType()

    fun getMediationInfo(): String? {
        return mediatorExtraData.extraData?.toString()
    }

    fun getContentType(): AdContentType? {
        return extractor.getContentType()
    }

    override fun refreshConfig() {
        extractor.refreshConfig()
    }

    fun getContent(): String? {
        // Unlike getAdContent, this returns null when the data is not already a String.
        return extractor.getData() as? String
    }

    override fun getAdSize(): AdSize {
        return AdSize(adFormat)
    }

    override fun getSdk(): AdSdk = getAdNetworkSdk()

    fun getAdNetworkSdk(): AdSdk {
        return AdSdk.YANDEX
    }

    override fun getMediationSdk(): AdSdk {
        return mediatorExtraData.mediatorSdk
    }

    fun getExtraInfo(): String {
        return ""
    }

    override val adContainer: ViewGroup?
        get() = mediatorExtraData.adView as? ViewGroup

    override fun getDataExtractor(): AdAdapter<Any> {
        return extractor
    }

}
