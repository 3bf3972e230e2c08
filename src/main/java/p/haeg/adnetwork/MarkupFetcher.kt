package p.haeg.adnetwork

import java.util.function.Consumer

/** Finds a creative's markup that an ad keeps as text in its fields, within md levels of the ad. */
object MarkupFetcher {
    @JvmStatic
    fun fetch(ad: Any?, md: Int?, onMarkup: Consumer<String>) {
        ad ?: return
        ReflectionHelper.search(ReflectionId.UNCACHEABLE, ad, md) { _, value ->
            (value as? String)?.takeIf { it.contains('<') && it.contains('>') }
        }?.value?.let { onMarkup.accept(it) }
    }
}
