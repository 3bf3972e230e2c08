package p.haeg.adnetwork

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

/** Finds the WebView that shows a creative, and the block-list entries that may match it. */
object WebViewFinder {

    /** find, as the Prebid GAM banner handler calls it. */
    @JvmStatic
    fun findWebView(view: View?): WebView? = find(view)

    /** The first WebView in the view tree, depth-first: the view itself when it is one; null when none. */
    @JvmStatic
    fun find(view: View?): WebView? {
        if (view is WebView) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                find(view.getChildAt(i))?.let { return it }
            }
        }
        return null
    }

    /** The first WebView in an activity's window or in a view. */
    @JvmStatic
    fun findWebView(source: Any?): WebView? = when (source) {
        is android.app.Activity -> find(source.window?.decorView)
        is View -> find(source)
        else -> null
    }

    /**
     * The block-list entries that may apply to an ad: those its landing URL holds, or every entry
     * when the landing URL is not known.
     */
    @JvmStatic
    fun findMatches(landingUrl: String?, config: BlockListConfig): Set<String> {
        val entries = config.getBlockedEntries()
        return if (landingUrl == null) entries else entries.filter { landingUrl.contains(it, ignoreCase = true) }.toSet()
    }
}
