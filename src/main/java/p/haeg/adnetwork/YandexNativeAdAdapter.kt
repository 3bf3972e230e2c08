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

    /**
     * The ad is held only through a weak reference, so this container does not keep it alive.
     */
    init {
        viewRef = WeakReference(ad)
    }

    override fun getCreativeId(data: Any?): String {
        // An empty id from the extractor falls back to the mediator's creative id, then to "" when
        // that is null too.
        return extractor.getCreativeId().ifEmpty {
            mediatorExtraData.getCreativeId(getMediationSdk(), getAdNetworkSdk()) ?: ""
        }
    }

    /**
     * The argument is ignored; extraction uses the reference kept from construction, and is
     * skipped once release has set it to null.
     */
    override fun onAdLoaded(ad: Any?) {
        viewRef?.let { extractor.extract(it) }
    }

    override fun getAdData(): String? {
        return extractor.getData() as? String
    }

    /**
     * Runs after super.release(). Once viewRef is null, onAdLoaded does nothing.
     */
    override fun release() {
        super.release()
        viewRef?.clear()
        viewRef = null
        extractor.release()
        mediatorExtraData.release()
    }

    override fun getAdUnitId(): String {
        return mediatorExtraData.adUnitId
    }

    override fun getAdType(): AdType {
        return extractor.getAdType()
    }

    override fun getMediationInfo(): String? {
        return mediatorExtraData.extraInfo
    }

    override fun getContentType(): AdContentType? {
        return extractor.getContentType()
    }

    override fun refreshConfig() {
        extractor.refreshConfig()
    }

    override fun getContent(): String? {
        return extractor.getData() as? String
    }

    override fun getAdFormatData(): AdFormatData {
        return AdFormatData(adFormat)
    }

    override fun getAdNetworkSdk(): AdSdk {
        return AdSdk.YANDEX
    }

    override fun getMediationSdk(): AdSdk {
        return mediatorExtraData.mediatorSdk
    }

    override fun getExtraInfo(): String {
        return ""
    }

    override fun getAdView(): ViewGroup? {
        return mediatorExtraData.adView as? ViewGroup
    }

    override fun getMetaDataExtractor(): AdAdapter<Any> {
        return extractor
    }

}
