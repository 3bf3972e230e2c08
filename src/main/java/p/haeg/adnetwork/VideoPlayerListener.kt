package p.haeg.adnetwork

/** Finds an ad's video player and answers its mute state, duration and URL. */
interface VideoPlayerListener {
    fun requestPlayerData(playerOwner: Any?, callback: PlayerCallback)

    fun release()
}
