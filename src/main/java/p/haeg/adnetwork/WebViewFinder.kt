package p.haeg.adnetwork

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

object WebViewFinder {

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
}
