/*
 * Counts LevelPlay interstitial ad events and missed ads in one shared stats object, saved through
 * LevelPlayMissedAdStorage after every change. Each public event bumps the counters and saves,
 * then rereads storage. Whenever the stored total is a multiple of 40, it logs the stats and
 * attaches a text report.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.adformat.AdFormat
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import java.util.Date
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

internal object LevelPlayMissedAdDataCollector {

    private var currentStats: LevelPlayMissedAd

    private class MissedAdExceptionHandler :
        AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // Failures while loading the stored stats are ignored.
        }
    }

    /**
     * Swallows any exception from the startup load, so currentStats keeps its fresh default.
     */
    val handler: CoroutineExceptionHandler = MissedAdExceptionHandler()

    init {
        currentStats = LevelPlayMissedAd(lastSentDate = System.currentTimeMillis())
        // UNDISPATCHED runs the block at once on the calling thread. The body has no suspending
        // calls, so it finishes before init returns, either adopting the stored stats or saving
        // the fresh ones when none exist.
        CoroutineScopeProvider.scope.launch(handler, CoroutineStart.UNDISPATCHED) {
            LevelPlayMissedAdStorage.getMissedAd(AdFormat.INTERSTITIAL)?.let {
                currentStats = it
            } ?: saveStats()
        }
    }

    private fun formatAdInfo(info: AdInfo): String {
        return "inst[" + info.instanceName + "] | Ad[" + info.adNetwork + "]"
    }

    private fun checkAndSendReport() {
        LevelPlayMissedAdStorage.getMissedAd(AdFormat.INTERSTITIAL)?.let {
            // Fires when the stored total is a multiple of 40, for example at 40, 80 and 120
            // events.
            if (it.totalAds % 40 == 0) {
                logStats(it)
                // The report text takes its counts from currentStats before that field is replaced
                // by the stored object below.
                it.report = "TotalAds[" + currentStats.totalAds + "] \n" +
                        "MissedAds[" + currentStats.missedAds + "] \n" +
                        "LastSentDate[" + Date() + "]"

                currentStats = it
                saveStats()
            }
        }
    }

    private fun incrementTotalAds() {
        currentStats.totalAds++
        currentStats.lastSentDate = System.currentTimeMillis()
    }

    fun onMissedAd(adInfo: AdInfo) {
        // A missed ad also counts toward the total. The save runs before the check, so the stored
        // count the check reads already includes this event.
        currentStats.missedAds++
        currentStats.missedAdList.add(formatAdInfo(adInfo))
        incrementTotalAds()
        saveStats()
        checkAndSendReport()
    }

    private fun logStats(stats: LevelPlayMissedAd) {
        ErrorReporter.reportError(ErrorType.LP_STAT, stats.toString())
    }

    fun onAdEvent() {
        incrementTotalAds()
        saveStats()
        checkAndSendReport()
    }

    private fun saveStats() {
        LevelPlayMissedAdStorage.saveMissedAd(currentStats)
    }
}
