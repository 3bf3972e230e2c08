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
    private var extractor: AdMetaData,
    eventBus: EventBus
) : BaseAdContainer(adUnitIds, eventBus), AdLoadCallback2<Any> {

    init {
        // A weak reference keeps this container from holding the ad object alive; onAdLoaded binds
        // only while viewRef itself is non-null.
        viewRef = WeakReference(adObject)
    }

    override fun getCreativeId(data: Any?) = extractor.adId

    override fun destroy() {
        super<BaseAdContainer>.destroy()
        extractor.clear()
        mediatorExtraData.clear()
    }

    override fun getExtractor(): AdAdapter<*> = extractor

    override fun prepareAd() {
        extractor.onCleared()
    }

    override fun getAdContent() = extractor.adType

    override fun getAdSource() = extractor.source

    override fun getAdSdk() = AdSdk.MYTARGET

    override fun getAdType() = extractor.playerType

    override fun getAdUnitId(): String = mediatorExtraData.adUnitId

    override fun getPlacementId() = mediatorExtraData.responseId

    /**
     * Yields null instead of throwing when the referent is missing or is not a ViewGroup.
     */
    override fun getAdContainer() = mediatorExtraData.referent as? ViewGroup

    override fun getAdSize() = mediatorExtraData.getAdSize(adFormat)

    override fun getMediatorSdk(): AdSdk = mediatorExtraData.mediatorSdk

    override fun onAdLoaded(ad: Any?) {
        viewRef?.let {
            extractor.bindAdView(it)
        }
    }

    override fun getAdData(): Void? = null

    override fun getAdView(): Void? = null
}
