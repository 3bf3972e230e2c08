/*
 * Finds an ExoPlayer inside an ad object through repeated reflection lookups, mutes it, and
 * reports its initial mute state and duration through a PlayerCallback. requestPlayerData first
 * checks that the player SDK and ExoPlayer classes exist. requestPlayer then polls
 * ReflectionHelper.findObject for the player. reportWhenReady reports immediately if the player is
 * playing, or otherwise attaches a listener that reports on STATE_READY.
 */
package p.haeg.adnetwork

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import kotlinx.coroutines.Dispatchers

internal open class ExoPlayerAdapter(
    val adSource: MyTargetRewardedConfig?,
    playerParams: PlayerParams,
    val fallbackPlayer: ReflectionId? = null,
) : PlayerExtractor(
    playerParams = playerParams
), VideoPlayerListener {
    override fun requestPlayerData(o: Any?, callback: PlayerCallback) {
        // Early returns skip the callback entirely, as does a null ad object.
        if (!PlayerSdkChecker.isAvailable()) return

        if (!ClassChecker.isClassAvailable("com.google.android.exoplayer2.ExoPlayer")) return

        o?.let {
            requestPlayer(o) { player: ExoPlayer? ->
                reportWhenReady(player, callback)
            }
        }
    }

    private fun requestPlayer(adObject: Any, onReady: (ExoPlayer?) -> Unit) {
        // Without adSource or its exoplayer poller config nothing polls, and onReady is never
        // called.
        adSource?.let {
            // The lookup uses fallbackPlayer when it is set and playerParams.reflectionId
            // otherwise; `?.value` unwraps the found object.
            it.exoplayerPollerConfig()?.let { exoplayerPollerConfig ->
                DynamicPoller.create(
                    PollerConfig(
                        startDelayMs = exoplayerPollerConfig.initialDelayMS,
                        pollIntervalMs = exoplayerPollerConfig.timeoutMS,
                        retryCount = exoplayerPollerConfig.delayMultiplayer,
                        coroutineScope = playerParams.coroutineScope,
                        pollerDispatcher = Dispatchers.Default,
                        callbackDispatcher = Dispatchers.Main,
                        tag = playerParams.sharedPrefKeyForStats,
                        secondaryTag = playerParams.sharedPrefKeyForStats
                    ),
                    { ReflectionHelper.findObject(fallbackPlayer ?: playerParams.reflectionId, ExoPlayer::class.java, adObject, it.genericConfig().md)?.value },
                    onReady
                )
            }
        }
    }


    fun ExoPlayer.muteIfNeeded(): MuteState {
        val muteState: MuteState
        // The comparison is exact: at volume 0.7 the volume is set to 0 and the result is UnMuted,
        // while at 0 the volume is untouched and the result is Muted. Any tiny non-zero volume
        // counts as unmuted.
        if (volume != 0f) {
            volume = 0f
            muteState = MuteState.UnMuted
        } else {
            muteState = MuteState.Muted
        }
        return muteState
    }

    /**
     * wasAbleToMute is set to true on every report from this method.
     */
    fun sendResult(playerCallback: PlayerCallback, state: MuteState, duration: Long) {
        playerCallback.onResult(
            PlayerInfo(
                initialPlaybackState = state,
                wasAbleToMute = true,
                duration = duration
            )
        )
    }

    private fun ExoPlayer.reportState(playerCallback: PlayerCallback) {
        sendResult(playerCallback, muteIfNeeded(), duration)
    }

    private fun reportWhenReady(player: ExoPlayer?, playerCallback: PlayerCallback) {
        player?.let {
            // A playing player is reported at once; otherwise the report waits for STATE_READY.
            // The listener stays attached, so each later transition into STATE_READY reports
            // again.
            if (player.isPlaying) {
                player.reportState(playerCallback)
            } else {
                // This guards the reference to Player.Listener; if the class is missing, nothing
                // is reported.
                if (!ClassChecker.isClassAvailable("com.google.android.exoplayer2.Player")) return

                try {
                    // Report once the player becomes ready
                    player.addListener(object : Player.Listener {
                        override fun onPlaybackStateChanged(playbackState: Int) {
                            if (playbackState == Player.STATE_READY) {
                                player.reportState(playerCallback)
                            }
                        }
                    })
                } catch (e: Exception) {
                    // If listener registration fails, the error is logged and the callback is
                    // never invoked.
                    Logger.logException(e)
                }
            }
        }
    }
}
