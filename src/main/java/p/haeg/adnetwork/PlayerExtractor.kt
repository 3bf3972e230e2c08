/*
 * Resolves an object of a requested class from an Activity, a ViewGroup or another ad object, and
 * hands it to a callback. extract launches one coroutine in playerParams.coroutineScope, which
 * first searches the view tree (only for ViewGroup types), then falls back to a reflection lookup.
 * If both miss, the work either hands off to a DynamicPoller or reports null. callbackJob and
 * extractJob keep the running work so that release can stop the poller and cancel the coroutine.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class PlayerExtractor(val playerParams: PlayerParams) :
    BasePlayerConfigHolder(playerParams) {

    /**
     * Set only after a direct attempt fails and a poller config exists; release stops it and
     * clears it.
     */
    private var callbackJob: DynamicPoller<*>? = null
    /**
     * Each extract call overwrites this reference, so release cancels only the most recent
     * extraction.
     */
    private var extractJob: Job? = null

    fun <T> extract(
        clazz: Class<T>,
        fromObject: Any,
        callback: (T?) -> Unit
    ) {
        extractJob = playerParams.coroutineScope.launch {
            // These ensureActive checks let a release that lands between the lookup and the
            // callback stop the work before the callback runs.
            ensureActive()
            val view = extractView(clazz, fromObject)
            ensureActive()
            verifyObject(view, clazz)
            // True only when a non-null object was found and the callback already ran on
            // callbackDispatcher.
            val result = invokeCallbackIfNotNull(view, callback)
            // Polling starts only when the direct attempt found nothing, and this job waits for
            // it, so the poller sees its launching scope active. With no poller config, the
            // callback gets null once, on callbackDispatcher.
            if (!result) {
                playerParams.dynamicPollerParams?.let {
                    startExtraction(this, it, clazz, fromObject, callback)
                    callbackJob?.pollJob?.join()
                } ?: invokeCallback(null, callback)
            }
        }
    }

    private fun <T> startExtraction(
        scope: CoroutineScope,
        pollerConfig: PollerConfig,
        clazz: Class<T>,
        fromObject: Any,
        callback: (T?) -> Unit
    ) {
        scope.ensureActive()
        // The first lambda is the poll step and reruns extractView. The second lambda gets the
        // found object and calls the callback directly, without switching to callbackDispatcher as
        // invokeCallback does.
        callbackJob = DynamicPoller.create(
            pollerConfig,
            {
                // Once the launching scope is cancelled, the poller is stopped before ensureActive
                // throws out of this poll step.
                if (!scope.isActive) {
                    callbackJob?.stop()
                }
                scope.ensureActive()
                extractView(clazz, fromObject)
            },
            { view ->
                scope.ensureActive()
                callback.invoke(view)
            }
        )
    }

    private fun <T> verifyObject(view: T?, clazz: Class<T>) {
    }

    private fun <T> extractFromAdapter(clazz: Class<T>, fromObject: Any): T? {
        // Reflection lookup keyed by playerParams.reflectionId and the config's md method name; a
        // missing match gives null.
        return ReflectionHelper.findObject(
            id = playerParams.reflectionId,
            cls = clazz,
            src = fromObject,
            md = playerConfig.md
        )?.value
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> extractView(clazz: Class<T>, fromObject: Any): T? {
        // For example, a ViewGroup subclass requested from an Activity triggers a view-tree search
        // first and reflection only if that finds nothing, while a non-ViewGroup class goes
        // straight to reflection. Any exception is logged and returned as null, so a failure
        // counts as a miss.
        return try {
            if (canSearchView(clazz, fromObject)) {
                findViewByClass(clazz, fromObject) as T? ?: extractFromAdapter(clazz, fromObject)
            } else {
                extractFromAdapter(clazz, fromObject)
            }
        } catch (e: Exception) {
            Logger.log(e)
            null
        }
    }

    private suspend fun <T> invokeCallback(view: T?, callback: (T?) -> Unit) {
        withContext(playerParams.callbackDispatcher) {
            ensureActive()
            callback.invoke(view)
        }
    }

    /**
     * A null view returns false without touching the callback, which lets extract choose between
     * polling and the null report.
     */
    private suspend fun <T> invokeCallbackIfNotNull(view: T?, callback: (T?) -> Unit): Boolean {
        return view?.also { invokeCallback(view, callback) } != null
    }

    private fun <T> findViewByClass(clazz: Class<T>, fromObject: Any): View? {
        return try {
            if (fromObject is Activity) {
                ViewFinder.findView(
                    activity = fromObject,
                    searchChain = arrayOf(clazz.name)
                )
            } else {
                ViewFinder.findView(
                    viewGroup = fromObject as? ViewGroup,
                    searchChain = arrayOf(clazz.name)
                )
            }
        } catch (e: Throwable) {
            // Cancellation is rethrown rather than logged; any other failure counts as not found.
            if (e is CancellationException) throw e
            Logger.log(e)
            null
        }
    }

    private fun <T> canSearchView(clazz: Class<T>, fromObject: Any?): Boolean {
        // For example, a TextView class is a View but not a ViewGroup, so it gives false and the
        // search uses reflection only.
        return ViewGroup::class.java.isAssignableFrom(clazz) &&
                (fromObject is Activity || fromObject is ViewGroup)
    }

    fun release() {
        // The poller is stopped before the coroutine is cancelled, and both fields are cleared, so
        // a second release does nothing.
        callbackJob?.stop()
        callbackJob = null
        extractJob?.cancel()
        extractJob = null
    }

}
