package p.haeg.adnetwork

import android.webkit.WebView
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import org.json.JSONObject

/**
 * Collects a loaded ad's creative: the markup of the WebView that shows it (found in the ad's view
 * tree or, by reflection, in the ad object), and what the data holder reads of the ad (content, creative
 * id, landing URL), rewritten by the handler's enricher when it has one. Each time it has something
 * new it hands itself to onCollected.
 */
class MediaTracker(
    private val adFormat: AdFormat,
    ad: Any?,
    private var eventBus: EventBus?,
    private val isDirectMediation: Boolean,
    private val trackingEnabled: Boolean,
    private val trackOnlyResultAttributes: Boolean,
) {
    val jsWrapperFlow = JsWrapperFlow()
    var onCollected: ((MediaTracker) -> Unit)? = null
    private val adRef = WeakReference(ad)
    private var holder: AdDataHolder? = null
    private var enricher: DataEnricherContract? = null
    @Volatile
    private var enriched: AdRequest? = null
    var placementId: String? = null
        private set
    @Volatile
    var markup: String? = null
        private set
    val webViewRef: WeakReference<WebView>?
        get() = jsWrapperFlow.webViewRef
    private val onLoaded: (Any?) -> Unit = { collect(it) }

    fun attach(placementId: String, holder: AdDataHolder?, source: AdDataSource?, enricher: DataEnricherContract?) {
        this.placementId = placementId
        this.holder = holder
        this.enricher = enricher
        jsWrapperFlow.onMarkup = { _, html ->
            markup = html
            collected()
        }
        eventBus?.subscribe(AdEvent.ON_AD_LOADED, onLoaded)
    }

    private fun collect(ad: Any?) {
        if (!trackingEnabled) return
        val source = ad ?: adRef.get()
        holder?.onAdLoaded(source)
        val webView = WebViewFinder.find(holder?.adContainer)
            ?: ReflectionHelper.findField(ReflectionId.UNCACHEABLE, WebView::class.java, source, null) as? WebView
        // An ad whose creative is seen only once it is shown gives nothing to judge yet.
        if (webView != null) jsWrapperFlow.attach(webView) else if (creativeTexts().isNotEmpty()) collected()
    }

    /** The markup goes to the enricher as the request's html, the holder's content as its tag. */
    private fun collected() {
        val enricher = enricher
        if (enricher == null) {
            onCollected?.invoke(this)
            return
        }
        val request = AdRequest(placementId, holder?.getSdk()).apply {
            htmlContent = markup
            tagContent = holder?.getAdContent()
            // A video's VAST goes to the enricher as the request's content.
            content = holder?.getVideoUrl()?.let { JSONObject().put(VAST_CONTENT, it) }
        }
        enricher.enrich(request) {
            enriched = it
            onCollected?.invoke(this)
        }
    }

    /** Every text known of the creative, to be checked against the block list. */
    fun creativeTexts(): List<String> = listOfNotNull(
        markup, holder?.getAdContent(), holder?.getTrackingId(webViewRef?.get()), holder?.getLandingUrl(), holder?.getVideoUrl(),
        (holder?.getDataExtractor()?.getData() as? org.json.JSONObject)?.toString(),
        enriched?.tagContent, enriched?.htmlContent, enriched?.content?.toString()
    )

    fun stop() {
        eventBus?.unsubscribe(AdEvent.ON_AD_LOADED, onLoaded)
    }

    fun release() {
        stop()
        jsWrapperFlow.release()
        onCollected = null
        holder = null
        enricher = null
        enriched = null
        eventBus = null
    }

    private companion object {
        const val VAST_CONTENT = "ge_vast_content"
    }
}
