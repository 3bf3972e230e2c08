package p.haeg.adnetwork

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

/**
 * Timing and dispatchers for one poller. By default it starts at once, polls every 150 ms and
 * retries up to 3 times.
 */
class PollerConfig(
    /**
     * Initial delay (in milliseconds) before starting the polling cycle.
     *
     */
    val startDelayMs: Long = 0,
    /**
     * Interval (in milliseconds) between consecutive polling executions.
     *
     */
    val pollIntervalMs: Long = 150,
    /**
     * Maximum number of retry attempts.
     *
     */
    val retryCount: Int = 3,
    /**
     * The coroutine scope in which the polling task will run.
     *
     */
    val coroutineScope: CoroutineScope,
    /**
     * The coroutine dispatcher for polling operations.
     */
    val pollerDispatcher: CoroutineDispatcher = kotlinx.coroutines.Dispatchers.Default,
    /**
     * The coroutine dispatcher for invoking the result callback.
     *
     */
    val callbackDispatcher: CoroutineDispatcher = kotlinx.coroutines.Dispatchers.Default,
    /**
     * A tag to identify this polling configuration.
     *
     */
    val tag: String? = null,
    val secondaryTag: String? = null,
) {
    /**
     * Lets callers set timing and tags without passing dispatchers. Both dispatchers then use
     * kotlinx.coroutines.Dispatchers.Default, the same as the primary defaults.
     */
    constructor(
        startDelayMs: Long,
        pollIntervalMs: Long,
        retryCount: Int,
        coroutineScope: CoroutineScope,
        tag: String?,
        secondaryTag: String?
    ) : this(
        startDelayMs,
        pollIntervalMs,
        retryCount,
        coroutineScope,
        kotlinx.coroutines.Dispatchers.Default,
        kotlinx.coroutines.Dispatchers.Default,
        tag,
        secondaryTag
    )
}
