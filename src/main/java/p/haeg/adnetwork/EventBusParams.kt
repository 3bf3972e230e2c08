package p.haeg.adnetwork

/**
 * Parameters for registering event bus callbacks.
 * 
 * @param T The type of value passed to the callback
 * @param event The event to listen for
 * @param callback The function to call when the event occurs, or null
 */
data class EventBusParams<T>(
    val event: AdEvent,
    var callback: ((T) -> Unit)?
) {
    /**
     * Clear the callback.
     */
    fun clearCallback() {
        // The callback is a constructor property, so clearing it changes equals and hashCode.
        callback = null
    }
}
