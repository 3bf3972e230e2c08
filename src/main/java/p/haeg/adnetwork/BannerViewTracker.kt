package p.haeg.adnetwork

import java.util.Collections
import java.util.WeakHashMap

/** The banner ad views on screen that the SDK watches. */
object BannerViewTracker {
    private val banners: MutableSet<Any> = Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap()))

    @JvmStatic
    fun remove(adObject: Any) {
        banners.remove(adObject)
    }
}
