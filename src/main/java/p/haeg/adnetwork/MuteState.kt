package p.haeg.adnetwork

/** Whether an ad's player started with sound. */
enum class MuteState { Muted, UnMuted }
