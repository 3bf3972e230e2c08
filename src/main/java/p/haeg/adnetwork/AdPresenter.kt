package p.haeg.adnetwork

import com.appharbr.sdk.engine.adformat.AdFormat
import org.json.JSONObject

/**
 * Renders a native ad for its check: the ad's request gets the data its parser read (assets, image, video and click
 * URLs) and the kind of creative it is; each rule the ad matched is put on the request, and one that blocks the ad is
 * posted on the controller's bus.
 */
internal class AdPresenter<T>(
    private var adInfo: AdRequest?,
    private var adapter: AdDataHolder?,
    private var enricher: DataEnricherContract?,
    private val adFormat: AdFormat,
    private var ad: T?,
    private var eventBus: EventBus?,
    private val tracked: Boolean,
    private val onDisplay: Boolean,
) {
    fun configure(adSlotId: String?, adapter: AdDataHolder?, type: AdDataSource?, enricher: DataEnricherContract?) {
        this.adapter = adapter
        this.enricher = enricher
        adInfo?.apply {
            adFormatConfig = type
            videoUrl = adapter?.getVideoUrl()
            if (adUnitId == null) adUnitId = adSlotId
        }
    }

    /** The data the parser read becomes the request's content. */
    fun process(ad: T?, response: JSONObject?) {
        this.ad = ad
        adInfo?.content = response
    }

    fun reportBlockReason(ad: T?, response: JSONObject?, reason: MediationInfo, blocked: Boolean, onDisplay: Boolean) {
        adInfo?.setMediationInfo(reason)
        if (blocked) {
            eventBus?.post(AdEvent.ON_AD_BLOCKED, reason.blockReason?.let { arrayOf(it) })
        }
    }

    fun getAdInfo(): AdRequest? = adInfo

    fun onAdClosed() {
        ad = null
    }

    fun onAdDestroyed() {
        ad = null
        adapter = null
    }

    fun release() {
        onAdDestroyed()
        adInfo = null
        enricher = null
        eventBus = null
    }
}
