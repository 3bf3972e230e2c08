package p.haeg.adnetwork

import android.view.View
import android.view.ViewGroup
import com.appharbr.sdk.engine.AdResult
import com.appharbr.sdk.engine.AdStateResult
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

/** The ads the SDK watches: each publisher ad object, its hash id and format, with the wrapper that watches it. */
class AdReferenceStore<T : AdWrapper> {

    private class Entry<T>(val adFormat: AdFormat, val hash: String, adObject: Any, val wrapper: T) {
        val adObject = WeakReference(adObject)
    }

    private val entries = CopyOnWriteArrayList<Entry<T>>()

    /** Watches the ad through the wrapper, until it is released or removed. */
    fun add(adFormat: AdFormat, adObject: Any, wrapper: T) {
        entries.add(Entry(adFormat, hashOf(adObject), adObject, wrapper))
    }

    fun getAdResult(adObject: Any, adFormat: AdFormat): AdResult =
        entries.firstOrNull { it.adFormat == adFormat && it.adObject.get() === adObject }?.wrapper?.result
            ?: AdResult(AdStateResult.UNKNOWN)

    fun getAdResultByHash(hash: String, adFormat: AdFormat): AdResult =
        entries.firstOrNull { it.adFormat == adFormat && it.hash == hash }?.wrapper?.result ?: AdResult(AdStateResult.UNKNOWN)

    /** Stops watching the ad with this hash id. */
    fun release(hash: String, adFormat: AdFormat) {
        drop { it.adFormat == adFormat && it.hash == hash }
    }

    fun remove(adFormat: AdFormat, adObject: Any) {
        drop { it.adFormat == adFormat && it.adObject.get() === adObject }
    }

    /** Stops watching the ads shown in these views or inside them. */
    fun removeViews(views: List<ViewGroup>) {
        drop { entry -> (entry.adObject.get() as? View)?.let { view -> views.any { isWithin(view, it) } } ?: false }
    }

    /** Stops watching every ad and takes the ad views off the screen. */
    fun removeAll() {
        entries.forEach { entry -> (entry.adObject.get() as? View)?.let { (it.parent as? ViewGroup)?.removeView(it) } }
        drop { true }
    }

    /** Forgets the ads that are gone. */
    fun clear() {
        drop { it.adObject.get() == null }
    }

    private fun drop(predicate: (Entry<T>) -> Boolean) {
        entries.filter(predicate).forEach {
            entries.remove(it)
            it.wrapper.onDestroy()
        }
    }

    fun hashOf(adObject: Any): String = Integer.toHexString(System.identityHashCode(adObject))

    private fun isWithin(view: View, container: ViewGroup): Boolean {
        var current: View? = view
        while (current != null) {
            if (current === container) return true
            current = current.parent as? View
        }
        return false
    }
}
