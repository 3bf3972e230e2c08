/*
 * Routes ad events to listeners registered per event and tracks the listener work that is still
 * running. A post looks up the event's listener list and starts one async coroutine per listener
 * in the injected scope, each under the post's own launched job. Those child jobs are also stored
 * per event in the jobs map, so awaitEvents can join whatever is still running for given events.
 * Each entry leaves the map when its job completes. Listener exceptions are logged and swallowed,
 * but cancellation is rethrown.
 */
package p.haeg.adnetwork

import java.util.Collections
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

class EventBus(
    private val coroutineScope: CoroutineScope,
) {
    // Use ConcurrentHashMap for thread-safe access to the map itself
    private val listeners = ConcurrentHashMap<AdEvent, MutableList<Function1<Any?, Unit>>>()
    /**
     * Jobs of listener coroutines per event. Each is removed on completion, so the map holds only
     * unfinished work for awaitEvents to join.
     */
    private val jobs = ConcurrentHashMap<AdEvent, MutableList<Job>>()

    /**
     * Drops all listeners, then cancels every tracked job before emptying the job map.
     */
    fun clear() {
        listeners.clear()
        jobs.forEach { (_, jobs) ->
            jobs.forEach { it.cancel() }
        }
        jobs.clear()
    }


    // Ensures thread-safe access to the map of listeners
    @Synchronized
    fun <T> subscribe(event: AdEvent, callback: Function1<T?, Unit>) {
        // Create the list if not already present
        val list = listeners.getOrPut(event) {
            // A synchronized list, so postWithCallback can lock this same list while iterating it.
            Collections.synchronizedList(mutableListOf<Function1<Any?, Unit>>())
        }
        // Stored untyped so listeners of any payload type share one list; the payload reaches them
        // as Any?.
        list.add(callback as Function1<Any?, Unit>)
    }

    @Synchronized
    fun <T> unsubscribe(event: AdEvent, callback: Function1<T?, Unit>?) {
        // A null or unregistered callback leaves the list unchanged. An emptied list stays in the
        // map, and posts then see it as empty.
        listeners[event]?.remove(callback)
    }

    @Synchronized
    fun post(event: AdEvent, payload: Any?) {
        postWithCallback(event, payload) {
            // No-op by default
        }
    }

    /**
     * Entries whose callback is null are skipped.
     */
    fun registerAll(data: List<EventBusParams<*>>) {
        data.forEach {
            it.callback?.let { callback ->
                subscribe(it.event, callback as Function1<Any?, Unit>)
            }
        }
    }

    fun unregisterAll(data: List<EventBusParams<*>>) {
        data.forEach {
            unsubscribe(it.event, it.callback as Function1<Any?, Unit>?)
            // Detaches the callback from the params after unsubscribing it.
            it.clearCallback()
        }
    }


    /**
     * Same as post, with no completion callback.
     */
    fun dispatch(event: AdEvent, payload: Any?) = post(event, payload)

    fun publish(event: AdEvent, payload: Any?) = post(event, payload)

    fun postEvent(event: AdEvent, payload: Any?) = post(event, payload)

    fun register(data: EventBusParams<*>?) {
        data?.let {
            it.callback?.let { callback ->
                subscribe(it.event, callback as Function1<Any?, Unit>)
            }
        }

    }

    fun unregister(data: EventBusParams<*>?) {
        data?.let {
            unsubscribe(it.event, it.callback as Function1<Any?, Unit>?)
            it.clearCallback()
        }
    }


    /**
     * The callback runs at once when the event has no listeners. Otherwise it runs after every
     * listener coroutine ends, whether normally or by cancellation. For example, three listeners
     * give three async children, and the callback fires after the third ends.
     */
    @Synchronized
    fun postWithCallback(event: AdEvent, payload: Any?, callback: Function0<Unit>) {
        // Retrieve the list of listeners for the given event
        val list = listeners[event]

        if (list.isNullOrEmpty()) {
            // Immediately invoke the callback if there are no listeners
            callback()
            return
        }

        // Launch coroutines for each listener and await their completion
        val fetchJob = coroutineScope.launch {
            val childJobs = Collections.synchronizedList(mutableListOf<Deferred<Unit>>())

            // The list's add and remove take this same lock, so subscribe and unsubscribe wait
            // until every listener has been started.
            synchronized(list as Any) {
                list.forEach { listener ->
                    createAsyncAndAddSafelyInList(this, listener, payload, childJobs)
                }
                // Registered before awaiting, so awaitEvents can find these jobs while they run.
                addJobs(event, childJobs)
            }

            childJobs.awaitAll()
        }
        // Fires on normal completion and on cancellation alike.
        fetchJob.invokeOnCompletion {
            callback()
        }
    }

    private fun addJobs(event: AdEvent, childJobs: MutableList<Deferred<Unit>>) {
        // Per-event list created once and kept even when empty.
        val jobs = jobs.getOrPut(event) { Collections.synchronizedList(mutableListOf()) }

        childJobs.forEach { deferred ->
            jobs.add(deferred.job)
            deferred.invokeOnCompletion {
                // Removal on completion keeps the map to unfinished jobs only.
                jobs.remove(deferred.job)
            }
        }
    }

    /**
     * Joins only the jobs tracked at call time. Jobs started later are not awaited.
     */
    fun awaitEvents(events: Array<AdEvent>, callback: Function0<Unit>) {
        if (events.isEmpty()) {
            callback()
            return
        }


        val awaitingJobs = mutableListOf<Job>()
        for (event in events) {
            jobs[event]?.let {
                awaitingJobs.addAll(it)
            }
        }

        // Nothing is running for these events, so the callback runs synchronously.
        if (awaitingJobs.isEmpty()) {
            callback()
            return
        }

        coroutineScope.launch {
            ensureActive()
            awaitingJobs.joinAll()
        }.invokeOnCompletion {
            callback()
        }
    }


    private fun createAsyncAndAddSafelyInList(
        scope: CoroutineScope,
        listener: Function1<Any?, Unit>,
        payload: Any?,
        list: MutableList<Deferred<Unit>>,
    ) {
        try {
            list.add(scope.async {
                // Skips the listener if the scope is already cancelled.
                ensureActive()
                invokeSafely(listener, payload)
            })
        } catch (cancellationException: CancellationException) {
            // Rethrown so cancellation propagates instead of being logged.
            throw cancellationException
        } catch (e: Throwable) {
            Logger.error(e)
        }
    }

    private fun invokeSafely(listener: Function1<Any?, Unit>, payload: Any?) {
        try {
            listener(payload)
        } catch (cancellationException: CancellationException) {
            throw cancellationException
        } catch (e: Throwable) {
            Logger.error(e)
        }
    }

}
