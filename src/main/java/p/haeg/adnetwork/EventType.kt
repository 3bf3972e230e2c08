package p.haeg.adnetwork

/** Kinds of event report, as the service's "eventType" field numbers them. */
enum class EventType(val value: Int) {
    AUTOPLAY_SOUND(1),
    INTERSTITIAL_TIME_LIMIT(2),
    REWARDED_TIME_LIMIT(3),
}
