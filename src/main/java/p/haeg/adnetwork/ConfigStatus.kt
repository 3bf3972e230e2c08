package p.haeg.adnetwork

/** How one round of config loading ended, as the SDK's start is told. */
enum class ConfigStatus {
    SUCCESS,
    SUCCESS_PERIODIC,
    FAILURE_AND_STOP,
}
