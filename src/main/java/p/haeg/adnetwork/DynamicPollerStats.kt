package p.haeg.adnetwork

/**
 * A data class to hold the recorded polling durations of the dynamic poller.
 */
data class DynamicPollerStats(val polling_durations: MutableList<Long> = mutableListOf()) {

    /**
     * Adds a new polling duration and drops the oldest once the list exceeds the configured limit.
     */
    fun addDuration(duration: Long) {
        polling_durations.add(duration)
        // The limit is read on every add, so a changed config takes effect on the next call.
        if (polling_durations.size > AdSdkRegistry.getInstance().getMaxStats()) {
            polling_durations.removeAt(0)
        }
    }

    /**
     * @return The value computed from the recorded durations, or [default] if there are none.
     */
    fun getAverageOrDefault(default: Long): Long {
        // An empty history returns default.
        if (polling_durations.isEmpty()) return default
        // The mean of all recorded durations, with the fraction dropped.
        val avg = polling_durations.average().toLong()
        return avg
    }
}
