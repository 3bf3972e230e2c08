package p.haeg.adnetwork

/**
 * Every ID defaults to UNCACHEABLE; callers override only those they set.
 */
internal data class PrebidMediationRefIdParams(
    val webView: ReflectionId = ReflectionId.UNCACHEABLE,
    val androidDialog: ReflectionId = ReflectionId.UNCACHEABLE,
    val exoPlayer: ReflectionId = ReflectionId.UNCACHEABLE,
)
