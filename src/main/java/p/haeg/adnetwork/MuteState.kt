package p.haeg.adnetwork

/** Whether an ad's player started with sound; Unknown when the player's volume cannot be read back. */
enum class MuteState { Muted, UnMuted, Unknown }
