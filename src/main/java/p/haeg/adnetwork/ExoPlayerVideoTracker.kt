/*
 * Reports a video player's mute state and duration to a PlayerCallback, either at once if it is
 * playing or when it later reaches the ready state. When the SimpleExoPlayer class is unavailable,
 * or extraction yields no player, the request goes instead to ExoPlayerVolumeAdapter with params
 * whose reflectionId is UNCACHEABLE.
 */
package p.haeg.adnetwork

import com.mbridge.msdk.playercommon.exoplayer2.Player
import com.mbridge.msdk.playercommon.exoplayer2.SimpleExoPlayer

class ExoPlayerVideoTracker(playerParams: PlayerParams) : PlayerExtractor(playerParams),
    VideoPlayerListener {

    override fun requestPlayerData(playerObject: Any?, callback: PlayerCallback) {
        // When the player SDK is unavailable, the method returns without ever calling the
        // callback.
        if (!PlayerSdkChecker.isAvailable()) return

        if (!ClassChecker.isClassAvailable("com.mbridge.msdk.playercommon.exoplayer2.SimpleExoPlayer")) {
            val params = buildPlayerParams()
            val tracker = ExoPlayerVolumeAdapter(params)
            tracker.requestPlayerData(playerObject, callback)
            return
        }

        // A null playerObject also leaves the callback uncalled.
        playerObject?.let { self ->
            extract(SimpleExoPlayer::class.java, self) { exoPlayer ->
                if (exoPlayer != null) {
                    val player = exoPlayer
                    if (player.isPlaying) {
                        notifyPlayerReady(player, callback)
                    } else {
                        // Without the Player class no listener can be added, so a player that is
                        // not playing never reaches the callback.
                        if (!ClassChecker.isClassAvailable("com.mbridge.msdk.playercommon.exoplayer2.Player")) return@extract
                        try {
                            // Report once the player has become ready
                            player.addListener(object : Player.DefaultEventListener() {
                                override fun onPlayerStateChanged(
                                    playWhenReady: Boolean,
                                    playbackState: Int,
                                ) {
                                    // This runs on every state change that reports STATE_READY, so
                                    // the callback can be called more than once.
                                    if (playbackState == Player.STATE_READY) {
                                        notifyPlayerReady(player, callback)
                                    }
                                }
                            })
                        } catch (e: Exception) {
                            Logger.logError(e)
                        }
                    }
                } else {
                    ExoPlayerVolumeAdapter(buildPlayerParams()).requestPlayerData(self, callback)
                }
            }
        }
    }

    private fun notifyPlayerReady(player: SimpleExoPlayer, callback: PlayerCallback) {
        // getMuteState sets the volume to 0 as a side effect, so the reported state is the one
        // from before this call.
        val muteState = player.getMuteState()
        val totalDuration = player.getDuration()
        sendEvent(callback, muteState, totalDuration)
    }

    // Mutes a player that has sound and returns the state it had before
    private fun SimpleExoPlayer.getMuteState(): MuteState {
        return if (volume != 0f) {
            volume = 0f
            MuteState.UnMuted
        } else {
            MuteState.Muted
        }
    }

    private fun sendEvent(callback: PlayerCallback, muteState: MuteState, duration: Long) {
        callback.onResult(PlayerInfo(muteState, true, duration))
    }

    private fun buildPlayerParams(): PlayerParams {
        // Only reflectionId differs, and this tracker's own playerParams stay unchanged.
        val params = playerParams.copy(reflectionId = ReflectionId.UNCACHEABLE)
        return params
    }

}
