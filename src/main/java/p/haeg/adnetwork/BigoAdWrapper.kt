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
) : BaseAdContainer(adUnitIds, eventBus), AdLoadCallback2 {

    init {
        // Holds the ad weakly so the wrapper does not keep it alive.
        viewRef = WeakReference(ad)
    }

    override fun getNetworkName(nativeAdView: Any?): String {
        return extractor.getNetworkName()
    }

    /**
     * The parent is destroyed first, then the reference, mediator data and extractor. Afterwards
     * onAdLoaded does nothing.
     */
    override fun destroy() {
        super.destroy()
        viewRef?.clear()
        viewRef = null
        mediatorExtraData.clear()
        extractor.destroy()
    }

    /**
     * Passes the held weak reference, not the ad argument, and does nothing once destroyed.
     */
    override fun onAdLoaded(ad: Any?) {
        viewRef?.let {
            extractor.onAdLoaded(it)
        }
    }

    override fun getExtractor(): AdAdapter<Any> {
        return extractor
    }

    override fun onPause() {
        extractor.pause()
    }

    override fun getAdData(): AdDataSource? {
        return extractor.getAdData()
    }

    override fun getAdUnitKey(): String? {
        return extractor.getAdUnitKey()
    }

    /**
     * Fixed SDK. The mediating SDK is reported separately by getMediatorSdk.
     */
    override fun getSdk(): AdSdk {
        return AdSdk.BIGO_ADS
    }

    override fun getAdType(): AdContentType {
        return extractor.getAdType()
    }

    override fun getAdUnitId(): String {
        return mediatorExtraData.getPlacementId()
    }

    /**
     * Always empty.
     */
    override fun getAdNetworkName(): String {
        return ""
    }

    override fun getInstanceId(): String? {
        return mediatorExtraData.getResponseId()
    }

    /**
     * Null when the referent is not a ViewGroup.
     */
    override fun getAdContainer(): ViewGroup? {
        return (mediatorExtraData.getReferent() as? ViewGroup)
    }

    override fun getAdPlacement(): String? {
        return extractor.getAdPlacement()
    }

    /**
     * Falls back to the default size for adFormat.
     */
    override fun getAdSize(): AdSize {
        return mediatorExtraData.getSizeOrDefault(adFormat)
    }

    override fun getMediatorSdk(): AdSdk {
        return mediatorExtraData.getAdSdkOrigin()
    }
}
