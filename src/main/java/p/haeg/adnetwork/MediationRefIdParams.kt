/*
 * Holds the reflection ids used to locate a WebView, an Android dialog and an ExoPlayer. Each one
 * defaults to UNCACHEABLE when not given.
 */
package p.haeg.adnetwork

data class MediationRefIdParams(
    val webView: ReflectionId = ReflectionId.UNCACHEABLE,
    val androidDialog: ReflectionId = ReflectionId.UNCACHEABLE,
    val exoPlayer: ReflectionId = ReflectionId.UNCACHEABLE,
) {
    fun getWebViewType(): ReflectionId = webView

    fun getAndroidDialogType(): ReflectionId = androidDialog

    fun getExoPlayerType(): ReflectionId = exoPlayer
}
