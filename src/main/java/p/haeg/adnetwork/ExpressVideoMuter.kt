/*
 * Silences an ExpressVideoView found inside an ad object by calling setIsQuiet(true) on it. It
 * does so only when the player SDK and that class are both present at runtime.
 */
package p.haeg.adnetwork

import com.bytedance.sdk.openadsdk.core.nativeexpress.ExpressVideoView

internal class ExpressVideoMuter(
    playerParams: PlayerParams,
) : PlayerExtractor(playerParams), VideoPlayerListener {

    override fun requestPlayerData(adObject: Any?, callback: PlayerCallback) {
        if (!PlayerSdkChecker.isAvailable()) return
        // Either failed check returns at once, and a null ad object does nothing; the callback is
        // not passed on in any case.
        if (!ClassChecker.isAvailable("com.bytedance.sdk.openadsdk.core.nativeexpress.ExpressVideoView")) return
        adObject?.let {
            extract(ExpressVideoView::class.java, it) { videoView ->
                videoView?.setIsQuiet(true)
            }
        }
    }
}
