/*
 * Finds the MediaPlayer behind an ad view, mutes it and reports a PlayerInfo through the callback;
 * when no MediaPlayer is found, it hands the work to ExoPlayerAdapter.
 */
package p.haeg.adnetwork

import android.media.MediaPlayer
import com.appharbr.sdk.engine.AdSdk

class VideoPlayerAdapter(playerParams: PlayerParams) : PlayerExtractor(playerParams),
    VideoPlayerListener {

    override fun requestPlayerData(view: Any?, callback: PlayerCallback) {
        // Returns without calling the callback when the player SDK is unavailable or there is no
        // view.
        if (!PlayerSdkChecker.isAvailable()) {
            return
        }
        if (view == null) {
            return
        }

        extract(MediaPlayer::class.java, view) { player ->
            playWhenReady(player, callback)
            if (player == null) {
                ExoPlayerAdapter(null, playerParams).requestPlayerData(view, callback)
            }
        }

    }

    private fun playWhenReady(player: MediaPlayer?, callback: PlayerCallback) {
        player ?: return
        // A player that is not yet playing, or any Pangle player, is reported only once video
        // rendering starts. The listener then removes itself so it reports once, and it returns
        // false so the event is not marked handled.
        if (!player.isPlaying || playerParams.adSdk == AdSdk.PANGLE) {
            player.setOnInfoListener { mediaPlayer, what, extra ->
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    playAndReport(mediaPlayer, callback, mediaPlayer.duration)
                    player.setOnInfoListener(null)
                }
                return@setOnInfoListener false
            }
        } else {
            playAndReport(player, callback, player.duration)
        }
        // Mutes at once in both branches, even before rendering starts.
        muteVolume(player)
    }

    private fun reportUnknownError(callback: PlayerCallback, determinedDuration: Int) {
        // The MediaPlayer duration, in milliseconds, is widened to Long, and the mute state is
        // reported as unknown.
        callback.onResult(
            PlayerInfo(
                initialPlaybackState = MuteState.Unknown,
                wasAbleToMute = true,
                duration = determinedDuration.toLong()
            )
        )
    }

    private fun playAndReport(
        player: MediaPlayer?,
        callback: PlayerCallback,
        determinedDuration: Int
    ) {
        muteVolume(player)
        reportUnknownError(callback, determinedDuration)
    }

    private fun muteVolume(player: MediaPlayer?) {
        try {
            player?.setVolume(0f, 0f)
        } catch (e: Exception) {
            Logger.logException(e)
        }
    }
}
