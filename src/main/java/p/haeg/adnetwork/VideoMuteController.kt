/*
 * Reads the mute state of a Bigo video ad and mutes the ad if its sound is on. A request passes
 * the SDK and class checks, then extracts the MediaView and its VideoController. The state from
 * before muting is sent to the callback.
 */
package p.haeg.adnetwork

import sg.bigo.ads.api.MediaView
import sg.bigo.ads.api.VideoController

class VideoMuteController(playerParams: PlayerParams) : PlayerExtractor(playerParams),
    VideoPlayerListener {

    override fun requestPlayerData(adView: Any?, callback: PlayerCallback) {
        // Stops without any callback when the player SDK or the MediaView class is unavailable, or
        // when adView is null.
        if (!isPlayerAvailable(adView)) return
        adView ?: return
        extract(MediaView::class.java, adView) { mediaView: MediaView? ->
            if (ClassChecker.isClassAvailable("sg.bigo.ads.api.VideoController")) {
                mediaView?.getVideoController()?.let {
                    notifyMuteState(it, callback)
                }
            }
        }
    }

    // Mutes the player if it is playing with sound and returns the state it was in before.
    private fun VideoController.toggleMute(): MuteState {
        return if (!this.isMuted) {
            this.mute(true)
            MuteState.UnMuted
        } else {
            MuteState.Muted
        }
    }

    fun sendMuteState(callback: PlayerCallback, muteState: MuteState) {
        callback.onResult(PlayerInfo(muteState, true))
    }

    private fun isPlayerAvailable(adObject: Any?): Boolean {
        return PlayerSdkChecker.isAvailable() && ClassChecker.isClassAvailable("sg.bigo.ads.api.MediaView")
    }

    private fun notifyMuteState(videoController: VideoController, playerCallback: PlayerCallback) {
        sendMuteState(playerCallback, videoController.toggleMute())
    }
}
