package p.haeg.adnetwork

import java.util.concurrent.CopyOnWriteArrayList

/** Caches that the SDK drops when it (re)starts. */
open class DataCleaner {
    protected val caches = CopyOnWriteArrayList<MutableMap<*, *>>()

    fun clear() {
        caches.forEach { it.clear() }
    }
}

/** The ad data the handlers keep per ad. */
object AdDataCleaner : DataCleaner()

/** The creatives taken from ads' WebViews. */
object WebViewDataCleaner : DataCleaner()

/** The fields that reflection found in ad objects. */
object ReflectionDataCleaner : DataCleaner()
