/*
 * Checks the stored abnormal-ad record for one impression against the ad holder's mediator data.
 * Each finding is added to a diagnostic line in lastError, and each mismatch or empty field is
 * logged as an error. A call made while ImpressionTracker is enabled and no flush is running is
 * deferred: its params go into a companion slot shared by all instances. flushPendingReport later
 * raises the in-progress flag, restores those params and runs the report again. When the tracker
 * is still enabled during that run, the report also checks the force-close blocking time against
 * configuration and then disables the tracker.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdBlockReason
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.features.abnormalads.AbNormalAd
import com.appharbr.sdk.storage.AHStorage
import com.appharbr.sdk.storage.db.entities.DataConvertorAbNormal
import java.util.concurrent.TimeUnit
import kotlin.math.max

internal class AbnormalAdReporter(adNetworkParams: AdHolder?) : AdapterBase() {
    companion object {
        /**
         * Shared by every instance. Only flushPendingReport sets it, so a deferred report can run
         * without being deferred again.
         */
        private var reportInProgress = false
        /**
         * A single slot, so a second deferral overwrites the first. The impression id is not kept
         * here and must be passed to flushPendingReport.
         */
        private var pendingParams: AdHolder? = null
    }
    private var adNetworkParams: AdHolder? = null

    init {
        this.adNetworkParams = adNetworkParams
    }

    fun reportAbnormalAd(impressionId: String) {
        if (ImpressionTracker.isEnabled() && !reportInProgress) {
            // Keep the parameters until the pending report is flushed
            pendingParams = adNetworkParams
            return
        }

        val abnormalTracker = AbNormalAdTracker.instance
        abnormalTracker.flush()

        if (adNetworkParams == null) {
            logError("ABNORMAL_AD -> AdNetworkParams are empty!")
            return
        }

        // Starts the diagnostic line as the ad network's name, or as an empty string when there is
        // no mediator data. Every later step appends to it.
        lastError = adNetworkParams?.getMediatorData()?.let {
            "ABNORMAL_AD -> ${it.adSdk.displayName}"
        } ?: ""

        val mediation = " Mediation[${adNetworkParams?.getMediatorData()?.adSdkOrigin?.displayName}]"

        // The impression id is bound as a query parameter. Any exception ends the report after
        // logging.
        val list: List<AbNormalAd> = try {
            val selectQuery = SqlQuery(
                StringBuilder().append("SELECT * FROM ").append("abnormal_table").append(" WHERE iuuid=?"),
                arrayOf(impressionId)
            )

            AHStorage.getInstance().query(selectQuery, DataConvertorAbNormal())
        } catch (e: Exception) {
            lastError = lastError + mediation
            logError("Problem when querying Abnormal from DB[$e]")
            return
        }

        if (list.isEmpty()) {
            lastError = lastError + mediation
            logError("Abnormal is not saved in DB by impressionID[$impressionId]")
            return
        }

        // Duplicates are logged but not fatal, and the first row is used.
        if (list.size > 1) {
            lastError = lastError + mediation
            logError("Abnormal is not unique in DB by impressionID[$impressionId] NumberOfAdsInDB[${list.size}]")
        }

        val ad = list.first()
        // A negative class value means no class is known, so the label is left out.
        val adFormatLabel = if (ad.ad_format_class >= 0) " ADFC[${ad.ad_format_class}]" else ""
        val adFormat = AdFormat.valueFrom(ad.ad_format)

        lastError = "$lastError" +
                "[${ad.ad_network_ver}, ${adFormat}]$adFormatLabel$mediation"

        // This is a nullable Boolean. It is null when mediator data is absent, so only a definite
        // id mismatch logs an error.
        val correct = adNetworkParams?.getMediatorData()?.adSdk?.id == ad.ad_network
        if (correct == false) {
            logError("Ad network is wrong")
        }

        val blockReasons = "Block Reasons[${ad.blocked_triggers.joinToString("|")}]"
        lastError = "$lastError$blockReasons ImpUUID[${impressionId}]"


        if (ad.display_time <= 0) logError("Display time is empty:")


        if (ImpressionTracker.isEnabled()) {
            // Turning the tracker off here means later calls skip both the deferral and this
            // force-close check.
            ImpressionTracker.setEnabled(false)
            if (adFormat == AdFormat.REWARDED) {
                // The rewarded log line leaves out the block-reasons part.
                RewardTestAutomation.logMessage(lastError.replace(blockReasons, ""))
            }
            if (ad.blocked_triggers.isEmpty()) {
                logError("Force close happened, but block reasons are empty in abnormal Ad!")
            } else {
                try {
                    // first throws NoSuchElementException when the force-close reason is absent,
                    // which the catch below handles.
                    ad.blocked_triggers.first { it == AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD.id }
                    // For example, block_time 15500 and display_time 5000 give 10500 ms, which
                    // truncates to 10 seconds.
                    val seconds = TimeUnit.MILLISECONDS.toSeconds(ad.block_time - ad.display_time)
                    // The expected value is the larger of the configured and minimum values. For
                    // example, a timeout of 5 with a minimum of 8 expects 8. A missing
                    // configuration gives null, which is always reported as wrong.
                    val expectedBlocking = if (adFormat == AdFormat.INTERSTITIAL) {
                        AdQualitySdkManager.getConfiguration()?.let {
                            max(it.publisherTimeout(), SdkConfigHolder.blockListConfig.minPublisherTimeout())
                        }
                    } else {
                        AdQualitySdkManager.getConfiguration()?.let {
                            max(it.timeLimit, SdkConfigHolder.blockListConfig.minTimeLimit())
                        }
                    }
                    if (expectedBlocking == null || seconds != expectedBlocking) logError("Blocking time is not correct: is[${seconds}]Seconds should be[${expectedBlocking}]")
                } catch (e: NoSuchElementException) {
                    logError("Force close happened, but block reasons does not contains[APP_EXPERIENCE_FORCE_CLOSE_AD]!")
                }
            }
        }

        if (ad.creative_id.isEmpty()) logError("Creative ID is empty:") else if (ad.creative_id.startsWith("AH")) logError("Incorrect Creative ID [Starts with AH]:")
        if (ad.unit_id.isEmpty()) logError("Unit ID is empty:")
        if (ad.pimp_id.isEmpty()) logError("Pimp ID is empty:")
        if (ad.ad_network_ver.isEmpty()) logError("Ad network version is empty:")
        // The checkbox success line is logged only when isError reports no error.
        if (!isError()) logInfo(LogSymbol.CHECKBOX.symbol + lastError)
        if (adFormat == AdFormat.INTERSTITIAL) logInfo("----------------------------------------------------------------------------------------")
    }

    fun flushPendingReport(impressionId: String) {
        reportInProgress = true
        val adParams = pendingParams
        if (adParams != null) {
            this.adNetworkParams = adParams
            reportAbnormalAd(impressionId)
            reportInProgress = false
            pendingParams = null
        }
    }
}
