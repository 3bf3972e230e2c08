package p.haeg.adnetwork

import android.app.Activity
import android.view.View
import android.view.ViewGroup

/** Finds an ad's view in a view tree by the names of its class or of a class it extends. */
object ViewFinder {

    /** The first view, nearest the root first, whose class name starts with the first entry that any view matches. */
    @JvmStatic
    fun findView(viewGroup: ViewGroup?, searchChain: Array<String>): View? {
        viewGroup ?: return null
        for (name in searchChain) {
            val queue = ArrayDeque<View>(listOf(viewGroup))
            while (queue.isNotEmpty()) {
                val view = queue.removeFirst()
                if (matches(view, name)) return view
                if (view is ViewGroup) (0 until view.childCount).forEach { queue.addLast(view.getChildAt(it)) }
            }
        }
        return null
    }

    @JvmStatic
    fun findView(activity: Activity, searchChain: Array<String>): View? =
        findView(activity.window?.decorView as? ViewGroup, searchChain)

    @JvmStatic
    fun find(activity: Activity?, searchChain: Array<String>): View? = activity?.let { findView(it, searchChain) }

    @JvmStatic
    fun findViewByPackage(activity: Activity, searchChain: Array<String>): View? = findView(activity, searchChain)

    /** findView for a player view, by the package keys of the player config; none without keys. */
    fun findPlayerView(activity: Activity, searchChain: Array<String>?): View? = searchChain?.let { findView(activity, it) }
    // The names the network handlers call find by.
    @JvmStatic
    fun findViewByClassNames(activity: Activity?, searchChain: Array<String>): View? = find(activity, searchChain)

    @JvmStatic
    fun findViewByClass(activity: Activity?, searchChain: Array<String>): View? = find(activity, searchChain)

    private fun matches(view: View, name: String): Boolean =
        generateSequence<Class<*>>(view.javaClass) { it.superclass }.any { it.name.startsWith(name) }
}
