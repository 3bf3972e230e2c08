/*
 * Given the displayed activity, finds the Unity `VideoPlayerView`, mutes it if it is audible, and
 * reports through the callback what the mute state was before that, along with the video duration.
 */
package p.haeg.adnetwork

import android.app.Activity
import com.unity3d.services.ads.video.VideoPlayerView

class UnityVideoVolumeTracker(playerParams: PlayerParams) : BasePlayerConfigHolder(
    playerParams
), VideoPlayerListener {

    private fun toggleMute(videoPlayerView: VideoPlayerView): MuteState {
        // The state returned is the one before this call. For example, a volume of 0.8 is set to 0
        // and reported as `UnMuted`, while a volume of 0 is left unchanged and reported as
        // `Muted`.
        return if (videoPlayerView.volume != 0f) {
            videoPlayerView.volume = 0f
            MuteState.UnMuted
        } else MuteState.Muted
    }

    /**
     * Nothing is held between requests, so there is nothing to release.
     */
    override fun release() {
        //empty method
    }

    override fun requestPlayerData(playerData: Any?, callback: PlayerCallback) {
        // If the player SDK or the Unity view class is missing, or no activity or view is found,
        // the callback is never invoked.
        if (PlayerSdkChecker.isAvailable() && ClassChecker.isAvailable("com.unity3d.services.ads.video.VideoPlayerView")) {
            val activity = playerData as? Activity?: return
            val playbackView = ViewFinder.findView(activity, arrayOf("com.unity3d.services.ads.video.VideoPlayerView")) as? VideoPlayerView?:return
            reportPlayerState(callback, toggleMute(playbackView), playbackView.duration.toLong())
        }
    }

    private fun reportPlayerState(playerCallback: PlayerCallback, muteState: MuteState, playbackDuration: Long) {
        // The second `PlayerInfo` argument is always true here.
        playerCallback.onResult(PlayerInfo(muteState, true, playbackDuration))
    }
}
