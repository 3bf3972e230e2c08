/*
 * Finds an ExoPlayer inside an ad object, mutes it and tells a PlayerCallback the volume state it
 * had before muting, plus its duration. The report goes out at once if the player is playing,
 * otherwise from a listener once playback reaches STATE_READY. If the media3 classes are missing,
 * the work ends with no report.
 */
package p.haeg.adnetwork

import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

internal class ExoPlayerVolumeTracker(playerParams: PlayerParams) : PlayerExtractor(playerParams), VideoPlayerListener {

    /**
     * Mutes the player: if the volume is not 0 it is set to 0 and the player is reported as unmuted,
     * if it is already 0 the player is reported as muted.
     */
    private fun ExoPlayer.muteAndGetState(): MuteState {
        return if (this.volume != 0f) {
            this.volume = 0f
            MuteState.UnMuted
        } else {
            MuteState.Muted
        }
    }

    private fun ExoPlayer.notifyState(adResult: PlayerCallback, isMuted: MuteState) {
        val duration = this.duration
        adResult.sendVolumeState(isMuted, duration)
    }

    override fun requestPlayerData(adObject: Any?, callback: PlayerCallback) {
        adObject?.let { ad ->
            if (!ClassChecker.isAvailable("androidx.media3.exoplayer.ExoPlayer")) {
                return@let
            }
            extract(ExoPlayer::class.java, ad) { exoplayer ->
                exoplayer?.let { exo ->
                    val muteState = exo.muteAndGetState()
                    // Muting happens before this check, so both paths report the state captured
                    // here rather than re-reading the volume.
                    if (exo.isPlaying) {
                        exo.notifyState(callback, muteState)
                    } else {
                        if (!ClassChecker.isAvailable("androidx.media3.common.Player")) {
                            // Leaves without adding a listener, so the player stays muted but the
                            // callback is never called.
                            return@extract
                        }
                        try {
                            // The listener is never removed, so every later entry into STATE_READY
                            // sends another result with the same muteState.
                            exo.addListener(object : Player.Listener {
                                override fun onPlaybackStateChanged(playbackState: Int) {
                                    super.onPlaybackStateChanged(playbackState)
                                    // manual detection if ad is not muted
                                    if (playbackState == Player.STATE_READY) {
                                        exo.notifyState(callback, muteState)
                                    }
                                }
                            })
                        } catch (e: Exception) {
                            Logger.error(e)
                        }
                    }
                }
            }
        }
    }

    private fun PlayerCallback.sendVolumeState(volumeState: MuteState, duration: Long) {
        // wasAbleToMute is always true here, including when the volume was already 0.
        onResult(PlayerInfo(initialPlaybackState = volumeState, wasAbleToMute = true, duration = duration))
    }

    companion object

}
