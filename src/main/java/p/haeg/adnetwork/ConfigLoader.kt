package p.haeg.adnetwork

/** One config that the SDK loads from its service and refreshes periodically. */
interface ConfigLoader {
    suspend fun load(callback: ConfigCallback?): ConfigStatus

    /** Milliseconds between refreshes; 0 for none. */
    fun refreshInterval(): Long

    fun shouldLoad(): Boolean

    fun onLoadStarted()

    fun onCallbackInvoked()

    fun clearCallback()
}
