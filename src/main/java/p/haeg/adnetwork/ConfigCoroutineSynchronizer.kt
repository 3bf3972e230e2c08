/*
 * Loads a set of config loaders in a background coroutine, reports the outcome to a callback, then
 * reloads them after the shortest positive refresh interval. File-level state holds the one
 * running job, which a new sync cancels, and the status the next callback reports. A load that
 * returns FAILURE_AND_STOP fails the job, and the exception handler then reports FAILURE_AND_STOP
 * instead.
 */
package p.haeg.adnetwork

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

private var syncJob: Job? = null
/**
 * Starts as SUCCESS; the loop sets SUCCESS_PERIODIC after each report, and nothing here sets it
 * back.
 */
private var status: ConfigStatus = ConfigStatus.SUCCESS

internal fun getMinPeriod(ahServices: Array<out ConfigLoader>): Long {
    // Intervals 0, 60000 and 30000 give 30000; with none positive, or no loaders at all, the
    // result is 0 and the loop ends after its first report.
    return ahServices.filter { it.refreshInterval() > 0 }.minOfOrNull { it.refreshInterval() } ?: 0
}

private fun createExceptionHandler(callbackCoroutineDispatcher: CoroutineDispatcher, callback: ConfigCallback): CoroutineExceptionHandler {
    return CoroutineExceptionHandler { _, exception ->
        Logger.logException(exception)
        invokeCallback(callbackCoroutineDispatcher, callback, ConfigStatus.FAILURE_AND_STOP)
    }
}

internal fun cancelSync() {
    syncJob?.cancel()
}

internal fun setStatus(newStatus: ConfigStatus) {
    status = newStatus
}

internal fun synchronizeConfigCoroutines(
    serviceCoroutineDispatcher: CoroutineDispatcher,
    callbackCoroutineDispatcher: CoroutineDispatcher,
    ahCallback: ConfigCallback,
    vararg ahServices: ConfigLoader,
) {
    cancelSync()
    // The handler catches the exception that a failing load task raises through awaitAll.
    syncJob = CoroutineScopeProvider.scope.launch(serviceCoroutineDispatcher + createExceptionHandler(callbackCoroutineDispatcher, ahCallback)) {
        if (!isActive) return@launch
        createTasks(this, ahServices, ahCallback).awaitAll()
        // Reload the services again after the shortest positive refresh interval, if any
        while (true) {
            invokeCallback(callbackCoroutineDispatcher, ahCallback, getStatus(), *ahServices)
            val period = getMinPeriod(ahServices)
            setStatus(ConfigStatus.SUCCESS_PERIODIC)
            // With no positive refresh interval there is nothing to reload periodically.
            if (period <= 0) return@launch
            delay(period)
            if (!isActive) return@launch
            createTasks(this, ahServices, ahCallback).awaitAll()
        }
    }
}

internal fun invokeCallback(
    callbackCoroutineDispatcher: CoroutineDispatcher,
    ahCallback: ConfigCallback,
    result: ConfigStatus,
    vararg ahServices: ConfigLoader,
) {
    // Loaders are notified on the calling thread; the callback coroutine runs in the shared scope
    // outside syncJob, so cancelSync cannot stop it once launched.
    ahServices.forEach { it.onCallbackInvoked() }
    CoroutineScopeProvider.scope.launch(callbackCoroutineDispatcher) {
        ahCallback.onResult(result)
    }
}

private suspend fun createTasks(
    scope: CoroutineScope,
    ahServices: Array<out ConfigLoader>,
    callback: ConfigCallback,
): List<Deferred<Unit>> {
    return mutableListOf<Deferred<Unit>>().apply {
        ahServices.forEach {
            if (it.shouldLoad()) {
                // Each task is a child of the sync job, so a throw cancels the other loads;
                // onLoadStarted runs once the task is added.
                if (add(scope.async {
                        if (it.load(callback) == ConfigStatus.FAILURE_AND_STOP) {
                            throw Exception("Was not able to download ${it::class.java.simpleName} correctly")
                        }
                    })) {
                    it.onLoadStarted()
                }
            }
        }
    }
}

internal fun getStatus(): ConfigStatus {
    return status
}
