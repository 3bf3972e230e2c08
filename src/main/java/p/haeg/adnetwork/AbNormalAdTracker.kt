package p.haeg.adnetwork

import com.appharbr.sdk.engine.features.abnormalads.AbNormalAd

/**
 * The abnormal ads of this session: the impressions recorded wait here until flush writes them to the SDK's
 * database, from which AbnormalAdManager sends them. It also knows which fullscreen ad shows now, so that an ANR
 * seen then (AnrWatchDog, started with the first ad shown) is reported with it.
 */
internal object AbNormalAdTracker {
    val instance = this

    private val pending = mutableListOf<AbNormalAd>()

    @Volatile
    private var showing: String? = null

    fun record(ad: AbNormalAd) {
        synchronized(pending) { pending.add(ad) }
    }

    fun flush() {
        val ads = synchronized(pending) { pending.toList().also { pending.clear() } }
        ads.forEach { AbNormalDataHandler.create().insert(it) }
    }

    fun onAdShown(ad: String) {
        showing = ad
        AnrWatchDog.install { report -> onAnr(report) }
    }

    fun onAdGone(ad: String) {
        if (showing == ad) showing = null
    }

    private fun onAnr(report: AnrReport) {
        val ad = showing ?: return
        ErrorReporter.reportError(ErrorType.APP_ANR, "anr", "${report.message} while $ad showed")
    }
}
