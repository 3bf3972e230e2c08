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
    val extractor: AdMetaDataExtractor<Any>,
    eventBus: EventBus,
) : BaseAdContainer(viewabilityLayerTags, eventBus), AdLoadCallback2 {

    init {
        setViewRef(WeakReference((ad)))
    }

    override fun onAdLoaded(adObj: Any?) {
        // After destroy viewRef is null, so a late load callback extracts nothing.
        viewRef?.let {
            extractor.extractData(it)
        }
    }

    override fun getProductName(adObj: Any?): String {
        var name = extractor.getCreativeId()
        // Falls back to the mediator's creative id; orEmpty means this never returns null.
        if (name.isEmpty()) {
            name = mediatorExtraData.getCreativeId(getMediatorSdk(), getAdNetworkSdk()).orEmpty()
        }
        return name
    }

    override fun destroy() {
        // The superclass is torn down first, then the view reference, mediator data and extractor
        // are released.
        super.destroy()
        viewRef?.clear()
        setViewRef(null)
        mediatorExtraData.clear()
        extractor.release()
    }

    override fun getAdType(): AdContentType {
        return extractor.getAdType()
    }

    override fun getAdDataSource(): AdDataSource? {
        return extractor.getAdDataSource()
    }

    override fun collectData() {
        extractor.collectData()
    }

    override fun getAdUnitId(): String {
        return mediatorExtraData.adUnitId
    }

    override fun getAdViewGroup(): ViewGroup? {
        val adView = mediatorExtraData.referent
        // Only a ViewGroup referent is returned; any other type gives null.
        if (adView is ViewGroup) {
            return adView
        }
        return null
    }

    override fun getMetaDataExtractor(): AdAdapter<Any> {
        return extractor
    }

    override fun getAdSize(): AdSize {
        return AdSize(adFormat)
    }

    override fun getMediatorSdk(): AdSdk {
        return mediatorExtraData.mediatorSdk
    }

    override fun getAdNetworkSdk(): AdSdk {
        // Always MOLOCO, whatever the mediator.
        return AdSdk.MOLOCO
    }

    override fun getExtraInfo(): String {
        return ""
    }

    override fun getResponseId(): String? {
        return mediatorExtraData.responseId
    }

    override fun getExtractedData(): String? {
        // Non-String extractor data is reported as null.
        return (extractor.data as? String)?.let {
            it
        }
    }

    override fun getExtractedDataText(): String? {
        return (extractor.data as? String)?.let {
            it
        }
    }
}
