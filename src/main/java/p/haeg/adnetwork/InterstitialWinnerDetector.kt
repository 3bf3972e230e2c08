/*
 * Works out which network's interstitial actually won a LevelPlay mediation auction and reports
 * the result through `winnerCallback`. `startAdStatusChecker` launches a coroutine that repeatedly
 * reads the states of the SDK's `NetworkInitializationListener` objects, found by reflection. It
 * stops as soon as a showing ad's impression data matches the current auction id. If polling times
 * out or nothing is loading anymore, `detectWinner` ranks the loaded impressions instead. The
 * chosen network is kept in `winnerNetwork` so that later `isCurrentWinner` calls can compare ads
 * against it until the next start or stop clears the state.
 */
package p.haeg.adnetwork

import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.impressionData.ImpressionData
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

class InterstitialWinnerDetector(
    private val scope: CoroutineScope?,
    private val winnerCallback: ((AdInfo?, Boolean) -> Unit)?,
    private val timeoutMillis: Long
) {

    /**
     * Holds the polling coroutine from the latest start call; it is cancelled on restart or stop.
     */
    private var statusCheckJob: Job? = null
    private var currentAdInfo: AdInfo? = null
    /**
     * Written from the polling coroutine and read by `isCurrentWinner`, which may run on another
     * thread.
     */
    @Volatile
    private var winnerNetwork: String? = null
    /**
     * A cache of the reflection lookup, filled by the first `getListeners` call and reset by
     * `clearState`.
     */
    private var listeners: Set<NetworkInitializationListener>? = null

    private val listenerClassName =
        "com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener"

    /**
     * If the check fails with anything other than cancellation, the current ad is still reported,
     * with the flag set to true, so the caller always gets an answer.
     */
    private val exceptionHandler = object : CoroutineExceptionHandler {
        override val key: CoroutineContext.Key<*>
            get() = CoroutineExceptionHandler
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            if (exception is CancellationException) return
            currentAdInfo?.let {
                winnerCallback?.invoke(it, true)
            }
        }
    }

    fun startAdStatusChecker(adInfo: AdInfo, timeout: Long) {
        // A check still polling for an earlier ad stops, so it reports nothing for this one.
        statusCheckJob?.cancel()
        // This runs after the cancel so the old job's state cannot leak into the new ad.
        clearState()
        currentAdInfo = adInfo

        // If the listener class cannot be found at runtime, the ad is reported at once with the
        // flag set to true and no polling starts.
        if (!ClassChecker.isClassAvailable(listenerClassName)) {
            winnerCallback?.invoke(adInfo, true)
            return
        }

        // When `scope` is null, nothing is launched and no callback fires.
        statusCheckJob = scope?.launch(exceptionHandler) {
            val found = checkWithTimeoutIfWinnerWasFound(timeout)
            if (!found) {
                // If the job was cancelled while polling ended, this throws here instead of
                // reporting a stale ad.
                ensureActive()
                detectWinner()
            }
        }
    }

    fun stopStatusChecker() {
        statusCheckJob?.cancel()
        clearState()
    }

    /**
     * `timeoutMillis` caps the whole loop, while `timeout` is the pause before each poll. A null
     * result from the time limit becomes false, which makes the caller fall back to
     * `detectWinner`.
     */
    private suspend fun checkWithTimeoutIfWinnerWasFound(timeout: Long): Boolean {
        val result = withTimeoutOrNull(timeoutMillis) {
            // Poll the listener states until a showing ad is matched or nothing is loading anymore
            while (isActive) {
                scope?.ensureActive()
                delay(timeout)

                val statuses = getListeners()?.mapNotNull {
                    val enumStatus = ListenerRegistry.getInstance().toEnum(it)
                    enumStatus?.let { e -> LevelPlayAdDetails(e.name, it) }
                } ?: emptyList()

                // SHOWING wins over SHOW. Only the first listener in each state is considered.
                val showOrShowing = statuses.firstOrNull {
                    it.status == "SHOWING"
                }?.listener ?: statuses.firstOrNull {
                    it.status == "SHOW"
                }?.listener

                reportMultipleStatuses(statuses)

                showOrShowing?.let {
                    matchImpressionData(it)?.takeIf {
                        // This repeats the auction id check already done in `matchImpressionData`.
                        it.auctionId == currentAdInfo?.auctionId
                    }?.let {
                        onWinnerSelected(AdInfo(it))
                        return@withTimeoutOrNull true
                    }
                }

                val loading = statuses.any {
                    it.status == "LOADING" || it.status == "INIT_IN_PROGRESS"
                }

                // Once no listener is LOADING or INIT_IN_PROGRESS, further polling cannot change
                // the outcome, so ranking takes over.
                if (!loading) return@withTimeoutOrNull false
            }
            return@withTimeoutOrNull false
        }
        return result ?: false
    }

    private fun onWinnerSelected(adInfo: AdInfo?) {
        // A null scope skips the callback entirely. A cancelled scope throws
        // `CancellationException`, which the handler ignores.
        scope?.ensureActive() ?: return
        adInfo?.let {
            winnerNetwork = it.adNetwork
            winnerCallback?.invoke(it, false)
        } ?: run {
            winnerCallback?.invoke(currentAdInfo, true)
        }
    }

    private fun getListeners(): Set<NetworkInitializationListener>? {
        if (listeners == null) {
            listeners = ListenerRegistry.getInstance().sdkInstance?.let {
                ReflectionHelper.findAll(
                    NetworkInitializationListener::class.java,
                    it,
                    6
                )
            }
        }
        return listeners
    }

    /**
     * Only counts above one in the same state are reported, as errors listing each listener's
     * impression data.
     */
    private fun reportMultipleStatuses(statuses: List<LevelPlayAdDetails>) {
        statuses.filter { it.status == "SHOWING" }
            .takeIf { it.size > 1 }
            ?.let { reportUnusualStatus("SHOWING", it) }

        statuses.filter { it.status == "SHOW" }
            .takeIf { it.size > 1 }
            ?.let { reportUnusualStatus("SHOW", it) }
    }

    private fun reportUnusualStatus(
        status: String,
        statuses: List<LevelPlayAdDetails>
    ) {
        ErrorReporter.reportError(
            ErrorType.LEVELPLAY_MEDIATION_PROBLEM,
            "We have unusual multiple enum status[$status] while detecting winner of LevelPlay mediation: $currentAdInfo",
            statuses.map { findImpressionData(it) }
                .joinToString(separator = "\n")
        )
    }

    private fun detectWinner() {
        // With no listeners, the original ad is reported with the flag set to true.
        val safeListeners = getListeners()?.takeIf { it.isNotEmpty() } ?: run {
            scope?.ensureActive() ?: return
            winnerCallback?.invoke(currentAdInfo, true)
            return
        }

        val loadedList = mutableListOf<ImpressionData>()

        for (listener in safeListeners) {
            val status = ListenerRegistry.getInstance().toEnum(listener)?.name
            // A listener that is showing and matches the auction wins immediately, ahead of any
            // revenue ranking.
            if (status in listOf("SHOW", "SHOWING")) {
                matchImpressionData(listener)?.let {
                    onWinnerSelected(AdInfo(it))
                    return
                }
            } else if (status == "LOADED") {
                matchImpressionData(listener)?.let {
                    loadedList.add(it)
                }
            }
        }

        // The current ad's own impression data, if reflection finds one, competes with the loaded
        // ones.
        addCurrentImpression(loadedList)

        // BID impressions are ranked first, and RATE ones only if there are no bids. For example,
        // BID revenues of 0.5 and 1.2 give 1.2, because sorting is ascending and `lastOrNull`
        // takes the top. Null revenues sort first.
        val winner = loadedList.filter { it.precision == "BID" }
            .ifEmpty { loadedList.filter { it.precision == "RATE" } }
            .sortedWith { a, b -> compareValues(a.revenue, b.revenue) }
            .lastOrNull()
            .let { pickWinningImpression(loadedList, it) }

        onWinnerSelected(winner?.let { AdInfo(it) })
    }

    @Synchronized
    fun isCurrentWinner(adInfo: AdInfo?): Boolean {
        // Returns false until a winner has been recorded, and again after `clearState`.
        val winner = winnerNetwork ?: return false
        if (winner.isBlank()) return false
        val isWinner = adInfo?.adNetwork == winner
        // Each non-null query also records a hit or a miss on the IO scope.
        adInfo?.let { collectData(isWinner, adInfo) }
        return isWinner
    }

    private fun collectData(isWinningAd: Boolean, adInfo: AdInfo) {
        IoDispatcherHolder.scope.launch(LevelPlayMissedAdDataCollector.handler) {
            if (isWinningAd) {
                LevelPlayMissedAdDataCollector.onAdEvent()
            } else {
                LevelPlayMissedAdDataCollector.onMissedAd(adInfo)
            }
        }
    }

    private fun matchImpressionData(listener: NetworkInitializationListener): ImpressionData? {
        return findImpressionData(listener)?.takeIf {
            it.auctionId == currentAdInfo?.auctionId
        }
    }

    private fun findImpressionData(obj: Any): ImpressionData? {
        return ReflectionHelper.findFieldByType(ImpressionData::class.java, obj, 1) as? ImpressionData
    }

    private fun pickWinningImpression(
        loadedList: List<ImpressionData>,
        bestImpressionData: ImpressionData?
    ): ImpressionData? {
        // A "unityads" impression replaces the best one only when its revenue equals the best
        // revenue. For example, if the best is 1.2 and the first unityads entry is also 1.2,
        // unityads is chosen.
        return loadedList.firstOrNull {
            it.adNetwork == "unityads"
        }?.takeIf {
            it.revenue == bestImpressionData?.revenue
        } ?: bestImpressionData
    }

    private fun addCurrentImpression(list: MutableList<ImpressionData>) {
        currentAdInfo?.let {
            findImpressionData(it)?.let { data ->
                list.add(data)
            }
        }
    }

    private fun clearState() {
        winnerNetwork = null
        listeners = null
        currentAdInfo = null
    }
}
