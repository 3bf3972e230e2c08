package p.haeg.adnetwork

/** Defaults the publisher may override. */
object AdQualityDefaults {
    /** How long a direct mediation waits for the verdict before it reports a timeout. */
    const val TIMEOUT_MS = 5000L
}
