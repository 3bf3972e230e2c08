package p.haeg.adnetwork

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import java.lang.ref.WeakReference

/**
 * What the AdColony handlers know of a loaded AdColony fullscreen ad: the mediator's data of it, and
 * the creative id its CidSource reads from the ad, which the trackers check.
 */
class AdColonyAdapter(
    realAd: Any?,
    filterModel: List<String>?,
    private val mediatorExtraData: AdContainer,
    private val rewardedParams: CidSource,
    eventBus: EventBus?,
) : BaseAdContainer(filterModel, eventBus) {

    init {
        viewRef = WeakReference(realAd)
    }

    /** The creative id is read once the ad has loaded. */
    override fun onAdLoaded(ad: Any?) {
        viewRef?.let { rewardedParams.setAdReference(it) }
    }

    override fun getSdk(): AdSdk = AdSdk.ADCOLONY

    override fun getAdUnitId(): String = mediatorExtraData.placementId

    override fun getMediationSdk(): AdSdk = mediatorExtraData.adSdkOrigin

    override fun getCreativeId(): String = rewardedParams.getAdapterName()

    override fun getTrackingId(webView: Any?): String = rewardedParams.getAdapterName()

    override fun getDataExtractor(): AdAdapter<*> = rewardedParams

    /** A banner's own view, else the view the mediator's ad shows in. */
    override val adContainer: ViewGroup?
        get() = viewObject as? ViewGroup ?: mediatorExtraData.referent as? ViewGroup

    /** The ad's config may have changed: the creative id is read again on the next load. */
    fun refresh() = rewardedParams.load()

    fun reset() = rewardedParams.load()

    /** The handler releases its holder once; nothing of the ad is kept after that. */
    override fun release() {
        destroy()
        rewardedParams.release()
        mediatorExtraData.clear()
    }
}
