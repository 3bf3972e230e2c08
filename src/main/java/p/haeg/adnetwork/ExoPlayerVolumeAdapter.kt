/*
 * Finds the ExoPlayer behind an opaque player object and mutes it. The state the player had before
 * muting is reported through the callback together with the duration. The report happens at once
 * if the player is playing; otherwise it is sent from a listener when playback reaches
 * STATE_READY. No callback is made when the player SDK or the ExoPlayer classes are unavailable,
 * or when no player can be extracted.
 */
package p.haeg.adnetwork

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player

class ExoPlayerVolumeAdapter(playerParams: PlayerParams) :
    PlayerExtractor(playerParams), VideoPlayerListener {


    /**
     * Only mutes and never unmutes. UnMuted means the volume was non-zero before this call, and
     * Muted means it was already zero.
     */
    private fun ExoPlayer.toggleMute(): MuteState {
        return if (volume != 0f) {
            volume = 0f
            MuteState.UnMuted
        } else {
            MuteState.Muted
        }
    }

    override fun requestPlayerData(player: Any?, callback: PlayerCallback) {
        if (!PlayerSdkChecker.isAvailable()) return
        player ?: return
        if (!ClassChecker.isAvailable("com.google.android.exoplayer2.ExoPlayer")) {
            return
        }
        extract(
            clazz = ExoPlayer::class.java,
            fromObject = player
        ) { exoPlayer ->
            exoPlayer ?: return@extract
            val muteState = exoPlayer.toggleMute()
            // If the player is already playing then report it!
            if (exoPlayer.isPlaying) {
                reportVolume(exoPlayer, muteState, callback)
            } else if (ClassChecker.isAvailable("com.google.android.exoplayer2.Player")) {
                try {
                    // Each later change into STATE_READY calls the callback again with the same
                    // mute state.
                    exoPlayer.addListener(PlayerEventListener(this, exoPlayer, muteState, callback))
                } catch (e: Exception) {
                    Logger.logException(e)
                }
            }
        }
    }

    private fun reportVolume(exoPlayer: ExoPlayer, muteState: MuteState, callback: PlayerCallback) {
        sendState(callback, muteState, exoPlayer.duration)
    }

    private fun sendState(callback: PlayerCallback, muteState: MuteState, duration: Long) {
        // wasAbleToMute is always true, because reaching this point means an ExoPlayer was found.
        callback.onResult(
            PlayerInfo(
                initialPlaybackState = muteState,
                wasAbleToMute = true,
                duration = duration
            )
        )
    }

    private class PlayerEventListener(
        private val adapter: ExoPlayerVolumeAdapter, private val player: ExoPlayer, private val muteState: MuteState, private val callback: PlayerCallback
    ) : Player.Listener {

        override fun onPlaybackStateChanged(playbackState: Int) {
            if (playbackState == Player.STATE_READY) {
                adapter.reportVolume(player, muteState, callback)
            }
        }

    }

    companion object

}
