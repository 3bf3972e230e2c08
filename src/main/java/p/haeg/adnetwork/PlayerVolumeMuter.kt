package p.haeg.adnetwork

import android.media.MediaPlayer

/**
 * Mutes the MediaPlayer of MyTarget rewarded video ads as soon as playback starts.
 *
 * @param adSource The ad source handed to the base player adapter.
 * @param playerParams Parameters for the video player.
 */
internal class PlayerVolumeMuter(
    adSource: MyTargetRewardedConfig?,
    playerParams: PlayerParams,
) : ExoPlayerAdapter(
    adSource,
    playerParams = playerParams,
    fallbackPlayer = ReflectionId.MYTARGET_REWARDED_JSON_EXOPLAYER
) {

    internal fun setMuted(player: MediaPlayer?) {
        try {
            // Exceptions from setVolume are logged, not rethrown.
            player?.setVolume(
                0f,
                0f
            )
        } catch (e: Exception) {
            Logger.logException(e)
        }
    }

    private fun muteAndReport(player: MediaPlayer?, callback: PlayerCallback, duration: Long) {
        setMuted(player)
        sendError(callback, duration)
    }

    /**
     * Looks up the MediaPlayer inside the given ad object and mutes it once playback has started.
     * Falls back to the base implementation when no MediaPlayer is found.
     *
     * @param adObject The ad object holding the player.
     * @param callback Receives the player event once the video is muted.
     */
    override fun requestPlayerData(adObject: Any?, callback: PlayerCallback) {

        if (!PlayerSdkChecker.isAvailable()) return
        if (adObject == null) return
        extract(MediaPlayer::class.java, adObject) { player ->
            if (player != null) {
                // A player already playing is muted and reported at once; otherwise the report
                // waits for the first rendered frame.
                if (player.isPlaying) {
                    muteAndReport(player, callback, player.duration.toLong())
                } else {
                    player.setOnInfoListener { mp, what, _ ->
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            muteAndReport(mp, callback, mp.duration.toLong())
                            // Clears the listener after the first render start so the report is
                            // sent once.
                            player.setOnInfoListener(null)
                        }
                        // Returning false leaves the info event unhandled.
                        false
                    }
                }

                // Mutes right away too, so sound is off even before rendering starts.
                setMuted(player)

            } else {
                // Without a MediaPlayer the base ExoPlayer path handles the ad.
                super.requestPlayerData(adObject, callback)
            }
        }
    }

    /**
     * Duration is in milliseconds as MediaPlayer reports it.
     */
    private fun sendError(callback: PlayerCallback, duration: Long) {
        callback.onResult(
            PlayerInfo(
                initialPlaybackState = MuteState.Unknown,
                wasAbleToMute = true,
                duration = duration
            )
        )
    }
}
