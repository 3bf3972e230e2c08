package p.haeg.adnetwork

import android.media.AudioTrack

/**
 * Mutes the audio track of an ad's video player when the player itself is not reachable, as in the players that
 * ad SDKs bundle under names of their own. A track's volume cannot be read back, so the state sent is Unknown.
 */
open class AudioTrackMuter(playerParams: PlayerParams) : PlayerExtractor(playerParams), VideoPlayerListener {

    override fun requestPlayerData(playerOwner: Any?, callback: PlayerCallback) {
        if (!PlayerSdkChecker.isAvailable()) return
        playerOwner ?: return
        extract(AudioTrack::class.java, playerOwner) { audioTrack ->
            audioTrack ?: return@extract
            val muted = audioTrack.setVolume(0f) == AudioTrack.SUCCESS
            callback.onResult(PlayerInfo(initialPlaybackState = MuteState.Unknown, wasAbleToMute = muted))
        }
    }
}
