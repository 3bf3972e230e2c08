package p.haeg.adnetwork

/** How one request to the SDK's service ended. */
enum class ConfigResultType {
    SUCCESS,
    FAILURE,
    FAILURE_AND_STOP,
}
