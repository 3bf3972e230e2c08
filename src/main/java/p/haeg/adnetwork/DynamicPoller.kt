package p.haeg.adnetwork

import com.appharbr.sdk.storage.AHStorage
import com.google.gson.Gson
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Class responsible for polling with a dynamic duration, remembered under a storage key built from [PollerConfig.tag].
 */
internal class DynamicPoller<T> private constructor(val params: PollerConfig) {

    internal var pollJob: Job? = null

    private var defaultDuration = params.startDelayMs
    private var pollCount: Int = 0

    private var storageKey: String? = params.tag?.let {
        "dynamic_poller_durations_$it"
    }

    private var pollerData: DynamicPollerStats? = null

    /**
     * Starts poller
     * @param content provide content detection, on {not null} response, poller will stop and return response to caller.
     * @param callback fun that will be called with the response value.
     * @return instance of DynamicPoller that were started.
     */
    fun start(content: () -> T?, callback: ((T?) -> Unit)): DynamicPoller<T> {

        pollJob = params.coroutineScope.launch(params.pollerDispatcher) {

            // The first delay is at most pollIntervalMs - 100, so at least one poll runs before the
            // timeout.
            defaultDuration = loadDurationFromStorage().coerceAtMost(params.pollIntervalMs - 100)

            val result = startPollingWithTimeoutAndMeasureDuration(content)

            withContext(params.callbackDispatcher) {
                reportResultValue(result.first, result.second)
                callback(result.first)
            }

            // Runs after the callback; a null result carries -1 and is not stored.
            saveDurationToStorage(result.second)
        }
        return this
    }

    /**
     * Stops poller.
     */
    fun stop() {
        pollJob?.cancel()
        pollJob = null
    }

    /**
     * Run poller in current coroutine.
     * @param content provide content detection, on {not null} response, poller will stop and return response to caller.
     * @return first non-null value and the polling duration, or -1 as duration when there is no value.
     */
    private suspend fun startPollingWithTimeoutAndMeasureDuration(content: () -> T?): Pair<T?, Long> {
        val start = System.currentTimeMillis()
        val result = startPollingWithTimeout(content)
        val duration = System.currentTimeMillis() - start
        return Pair(result, if (result == null) -1 else duration)
    }

    /**
     * Run poller in current coroutine.
     * @param content provide content detection, on {not null} response, poller will stop and return response to caller.
     * @return first not null value.
     */
    private suspend fun startPollingWithTimeout(content: () -> T?): T? {
        // The whole poll, first delay included, is bounded by pollIntervalMs. On expiry the result
        // is null, so the callback hears null and no duration is saved.
        return withTimeoutOrNull(params.pollIntervalMs) {
            if (isActive) {
                delay(defaultDuration)
                do {
                    val result = content()
                    if (result != null) {
                        return@withTimeoutOrNull result
                    }
                    defaultDuration = computeNextDuration(defaultDuration, params.retryCount)
                    if (isActive) {
                        delay(defaultDuration)
                    } else {
                        return@withTimeoutOrNull null
                    }
                } while (true)
            }
            null
        }
    }

    /**
     * Computes next duration based on [retryCount].
     * @param duration current duration value;
     * @param retryCount number to calculate should duration updates or not;
     */
    private fun computeNextDuration(duration: Long, retryCount: Int): Long {
        // Every retryCount-th poll doubles the duration, or sets it to pollCount when it is 0.
        // With retryCount 3 and 100 ms the delays are 100, 100, 200, 200, 200, 400. A retryCount
        // of 0 throws on the modulo.
        pollCount++
        var newDuration = duration
        if (pollCount % retryCount == 0) {
            newDuration = if (duration == 0L) {
                pollCount.toLong()
            } else {
                duration * 2
            }
        }
        return newDuration
    }

    private fun reportResultValue(result: T?, duration: Long) {
        if (result != null) {
        }
    }

    /**
     * Saves duration value to storage related to provided storage key [PollerConfig.tag].
     */
    fun saveDurationToStorage(duration: Long) {
        // Only non-negative durations are stored, and only once loadDurationFromStorage has
        // created pollerData for a non-blank key.
        if (duration >= 0 && !storageKey.isNullOrBlank() && pollerData != null) {
            pollerData?.addDuration(duration)
            val data = Gson().toJson(pollerData)
            AHStorage.getInstance().putString(storageKey!!, data)
        }
    }

    /**
     * Loads duration value from storage related to provided storage key [PollerConfig.tag].
     * Falls back to the current default duration if nothing is stored.
     */
    fun loadDurationFromStorage(): Long {

        // Do nothing in case if storage key is not provided.
        if (storageKey.isNullOrBlank()) {
            // Without a key pollerData stays null, so nothing is ever saved.
            return defaultDuration
        }

        // Checking is previously saved values are presented in storage.
        val dataStringValue = AHStorage.getInstance().getString(storageKey!!, null)

        // Provide data object deserialized, or initial when nothing could be read.
        pollerData = if (dataStringValue != null) {
            Gson().fromJson(
                dataStringValue,
                DynamicPollerStats::class.java
            )
        } else {
            null
        }

        // Calculates default duration in case if we have values in storage.
        return pollerData?.getAverageOrDefault(defaultDuration)
            ?: defaultDuration.also { pollerData = DynamicPollerStats() }
    }


    companion object {

        /** create, under the names the network handlers call it. */
        fun <T : Any> start(config: PollerConfig, supplier: () -> T?, onSuccess: ((T?) -> Unit)) = create(config, supplier, onSuccess)

        fun <T : Any> poll(params: PollerConfig, content: () -> T?, callback: ((T?) -> Unit)) = create(params, content, callback)

        fun <T : Any> startPolling(pollerConfig: PollerConfig, detector: () -> T?, onWebViewFound: ((T?) -> Unit)) =
            create(pollerConfig, detector, onWebViewFound)

        fun <T : Any> startPollingWithTimeout(params: PollerConfig, content: () -> T?, callback: ((T?) -> Unit)) = create(params, content, callback)

        fun <T : Any> create(
            dynamicPollerParams: PollerConfig,
            content: () -> T?,
            callback: ((T?) -> Unit)
        ): DynamicPoller<T> {
            return DynamicPoller<T>(dynamicPollerParams).start(content, callback)
        }

    }
}
