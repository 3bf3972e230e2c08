package p.haeg.adnetwork

/**
 * GET of one config file from the SDK's config service.
 */
class ConfigRequest(private val file: String) : RemoteConfigRequest<String>() {
    override fun buildRequest(): NetworkRequest<String> =
        NetworkRequest(HttpMethod.GET, "https://service.example/config/" + file, null, createResponseListener())

    /** Each of the three configs tells the SDK's start when the last of them is stored. */
    fun shouldReportCompletion(): Boolean = true
}
