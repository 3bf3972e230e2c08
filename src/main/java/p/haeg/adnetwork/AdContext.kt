/*
 * Reports one ad's verdicts: each report method calls the matching callback on the timeout
 * listener, when one is given, and then queues a ReportRequest whose data is a small JSON verdict.
 * The shown flag is set by markShown or trackDisplayed and cleared by reset. It decides whether a
 * block goes to the incident or the on-display incident callback, and it is sent as on_display.
 * reportAdBlocked alone posts to the AHListener, on the main thread.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.engine.AdBlockReason
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.listeners.AHListener
import org.json.JSONArray
import org.json.JSONObject

/**
 * One wrapper's reporter: tells the publisher's listeners of each verdict and sends it to the
 * service. Once the ad is on screen, incidents go to the on-display callbacks.
 */
class AdContext {
    @Volatile
    private var shown = false

    fun markShown() {
        shown = true
    }

    fun trackDisplayed() = markShown()

    fun reset() {
        shown = false
    }

    /**
     * Sends the reason's enum name, e.g.
     * {"verdict":"not_verified","reason":"AD_VALIDATED_ON_DISPLAY"}.
     */
    fun track(ad: Any?, adFormat: AdFormat, adSdk: AdSdk, adUnitId: String?, reason: DirectMediationAdNotVerifyReason, timeoutListener: AdQualityTimeoutListener?, listener: AHListener?) {
        timeoutListener?.onAdNotVerified(ad, adFormat, reason, adSdk.id, adSdk.name, System.currentTimeMillis())
        send(adSdk, adFormat, adUnitId, null, JSONObject().put("verdict", "not_verified").put("reason", reason.name))
    }

    fun reportAdDisplayed(ad: Any?, adFormat: AdFormat, adSdk: AdSdk, adUnitId: String?, timeoutListener: AdQualityTimeoutListener?, listener: AHListener?) {
        timeoutListener?.onAdVerified(ad, adFormat, adSdk.id, adSdk.name, System.currentTimeMillis())
        send(adSdk, adFormat, adUnitId, null, JSONObject().put("verdict", "displayed"))
    }

    fun reportAdBlocked(
        ad: Any?, adFormat: AdFormat, adSdk: AdSdk, trackingId: String?, adUnitId: String?, listener: AHListener?,
        timeoutListener: AdQualityTimeoutListener?, reasons: Set<AdBlockReason>, enrichReasons: Set<AdBlockReason>,
    ) {
        // Made once and handed to both the timeout-listener callback and the AHListener.
        val blockReasons = reasons.toTypedArray()
        val now = System.currentTimeMillis()
        // Before markShown a block counts as an incident at load, and after it as one on display.
        if (shown) {
            timeoutListener?.onAdIncidentOnDisplay(ad, adFormat, trackingId, adSdk.id, adSdk.name, DETECTOR, blockReasons, enrichReasons.toTypedArray(), now)
        } else {
            timeoutListener?.onAdIncident(ad, adFormat, trackingId, adSdk.id, adSdk.name, DETECTOR, blockReasons, enrichReasons.toTypedArray(), now)
        }
        // Runs after the timeout-listener callback and gets only reasons, not enrichReasons.
        if (listener != null) ClassChecker.runOnMainThread { listener.onAdBlocked(ad, adUnitId, adFormat, blockReasons) }
        // The sent list joins both sets as a Set union, so a reason in both appears once, e.g. {A}
        // + {A,B} gives ["A","B"].
        send(adSdk, adFormat, adUnitId, trackingId, JSONObject().put("verdict", "blocked").put("on_display", shown)
            .put("reasons", JSONArray((reasons + enrichReasons).map { it.name })))
    }

    /**
     * Each verdict becomes one AdRequest queued with the current time, and trackingId is null for
     * every verdict but a block.
     */
    private fun send(adSdk: AdSdk, adFormat: AdFormat, adUnitId: String?, trackingId: String?, verdict: JSONObject) {
        val request = AdRequest(adUnitId, adSdk)
        request.setAdFormat(adFormat)
        request.setQueryId(trackingId)
        request.setData(verdict.toString())
        RequestExecutor.enqueue(ReportRequest(System.currentTimeMillis(), request))
    }

    private companion object {
        /**
         * Passed as the detector name to both incident callbacks.
         */
        const val DETECTOR = "bl"
    }
}
