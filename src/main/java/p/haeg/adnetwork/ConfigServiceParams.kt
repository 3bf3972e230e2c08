package p.haeg.adnetwork

/** Where one config comes from and the storage keys it is kept under: data, its exists flag and its fetch time. */
class ConfigServiceParams(
    private val endpoint: ConfigRequest,
    private val dataKey: String,
    private val existsKey: String,
    private val metaKey: String,
) {
    fun getEndpoint(): ConfigRequest = endpoint

    fun getDataKey(): String = dataKey

    fun getExistsKey(): String = existsKey

    fun getMetaKey(): String = metaKey
}
