package p.haeg.adnetwork

import android.view.View
import com.appharbr.sdk.engine.AdSdk
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * Tells whether a banner served through [mediator] renders its creative in a WebView (an HTML or
 * MRAID banner), by looking through the banner view's tree.
 */
class MraidBannerChecker(private val mediator: AdSdk) : AdBaseAdapter<Any>(), AdDataConsumer {
    private var adRef: WeakReference<Any?>? = null
    private var webViewClass: String? = null
    private var closureData: Any? = null

    /** Looks for a WebView in the view tree of the referenced ad view. */
    fun checkAdView(adRef: WeakReference<Any?>) {
        this.adRef = adRef
        webViewClass = WebViewFinder.find(adRef.get() as? View)?.javaClass?.name
    }

    /** True when the last checked ad view holds a WebView. */
    fun isMraid(): Boolean = webViewClass != null

    /** Checks the referenced ad view again. */
    override fun load() {
        adRef?.let { checkAdView(it) }
    }

    override fun setAdReference(ref: WeakReference<Any>) {
        checkAdView(WeakReference(ref.get()))
    }

    /** What the last check found: the mediator, whether a WebView renders the creative, and its class. */
    override fun getData(): Any? = JSONObject()
        .put("mediator", mediator.getName())
        .put("mraid", isMraid())
        .putOpt("webView", webViewClass)

    /** The placement id the network handed over, when it was one. */
    override fun getPlacementId(): String? = closureData as? String

    override fun onClosureData(data: Any?) {
        closureData = data
    }

    override fun getAdapterName(): String = "MraidBannerChecker"

    override fun release() {
        adRef?.clear()
        adRef = null
        webViewClass = null
        closureData = null
    }
}
