/*
 * Records a player's starting mute state, mute success, duration and URL.
 */
package p.haeg.adnetwork

internal data class PlayerInfo(
    val initialPlaybackState: MuteState,
    val wasAbleToMute: Boolean,
    val duration: Long = -1L,
    val videoUrl: String? = null
)
