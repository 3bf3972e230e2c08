package p.haeg.adnetwork

/** Reads an ad's creative markup from the ad object itself, where the network keeps it as text. */
object MarkupFetcher {
    /** Calls callback with the first markup text within md levels of ad (null md: the default depth), or null. */
    @JvmStatic
    fun fetch(ad: Any?, md: Int?, callback: (String?) -> Unit) {
        val markup = ad?.let {
            ReflectionHelper.search(ReflectionId.UNCACHEABLE, it, md) { _, value ->
                (value as? String)?.takeIf { text -> text.trimStart().startsWith("<") }
            }?.value
        }
        callback(markup)
    }
}
