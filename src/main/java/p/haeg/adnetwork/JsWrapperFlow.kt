package p.haeg.adnetwork

import android.webkit.WebView
import java.lang.ref.WeakReference

/**
 * Takes the WebView that shows an ad's creative and reads the page's markup from it, for the
 * media tracker to check.
 */
class JsWrapperFlow {
    @Volatile
    var webViewRef: WeakReference<WebView>? = null
        private set
    var onMarkup: ((WeakReference<WebView>, String?) -> Unit)? = null

    /**
     * The markup is read on the main thread, where the WebView lives; a WebView handed on twice is read once. A failure
     * in what the markup is handed to is reported, not thrown into the WebView.
     */
    fun attach(webView: WebView) {
        if (webViewRef?.get() === webView) return
        val ref = WeakReference(webView)
        webViewRef = ref
        ClassChecker.runOnMainThread {
            webView.evaluateJavascript(OUTER_HTML, SafeValueCallback { value -> onMarkup?.invoke(ref, decode(value)) })
        }
    }

    /** attach, as the in-app bidding handlers hand on a WebView that a search found, or null when it found none. */
    fun onWebViewExtracted(webView: WebView?) {
        webView?.let { attach(it) }
    }

    fun onWebViewFound(webView: WebView?) = onWebViewExtracted(webView)

    fun emit(webView: WebView?) = onWebViewExtracted(webView)

    fun setWebView(webView: WebView?) = onWebViewExtracted(webView)

    fun addWebView(webView: WebView) = attach(webView)

    /** Takes the WebView found, if any. */
    fun track(webView: WebView?) {
        webView?.let { attach(it) }
    }

    fun attachWebView(webView: WebView) = attach(webView)

    fun onWebViewDetected(webView: WebView?) {
        webView?.let { attach(it) }
    }

    fun trackWebView(webView: WebView?) = track(webView)

    /** Takes the creative's markup where the ad keeps it as text, as if its WebView had answered it. */
    fun track(markup: String) {
        onMarkup?.invoke(webViewRef ?: WeakReference(null), markup)
    }

    fun release() {
        webViewRef = null
        onMarkup = null
    }

    private companion object {
        const val OUTER_HTML = "document.documentElement.outerHTML"

        /** The page answers a JSON string literal, or "null". */
        fun decode(value: String?): String? =
            if (value == null || value == "null") null else org.json.JSONArray("[$value]").optString(0, null)
    }
}
