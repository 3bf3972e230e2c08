/*
 * Passes ad-quality verdicts to up to two listeners and reports an ad as not verified with reason
 * TIMEOUT when no verdict arrives within timeoutMs of startTimeout. pendingTimeouts holds at most
 * one scheduled task per ad object. Each verdict callback cancels that ad's task and clears
 * lastEventTime. The displayed flag, set by setDisplayListener, sends the next verified or
 * incident verdict to displayListener instead of defaultListener and is reset after that verdict.
 * Not-verified verdicts, timeouts included, go only to defaultListener.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.adapter.AdQualityListener;
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdQualityTimeoutListener implements AdQualityListener {

    public AdQualityListener defaultListener;
    public AdQualityListener displayListener;
    public final long timeoutMs;
    public Long lastEventTime = null;
    public AtomicBoolean displayed = new AtomicBoolean(false);
    public final Map<Object, ScheduledFuture<?>> pendingTimeouts;


    public AdQualityTimeoutListener(@Nullable AdQualityListener listener, Long timeoutMs) {
        this.defaultListener = listener;
        // A null timeout falls back to AdQualityDefaults.TIMEOUT_MS.
        this.timeoutMs = timeoutMs == null ? AdQualityDefaults.TIMEOUT_MS : timeoutMs;
        this.pendingTimeouts = new HashMap<>();
    }

    private void onTimeout(Object ad, AdFormat adFormat, int toolId, String origin) {
        // Routing the timeout through onAdNotVerified removes this ad's own map entry and delivers
        // it like any other not-verified verdict.
        onAdNotVerified(ad, adFormat, DirectMediationAdNotVerifyReason.TIMEOUT, toolId, origin, System.currentTimeMillis());
    }

    public final void cancelAllTimeouts() {
        for (Map.Entry<Object, ScheduledFuture<?>> entry : pendingTimeouts.entrySet()) {
            // cancel(true) may interrupt a task already running, unlike the cancel(false) used for
            // a single ad.
            entry.getValue().cancel(true);
        }
        pendingTimeouts.clear();
    }

    public final void cancelTimeout(@Nullable Object ad) {
        // A null ad, or one with no pending task, is ignored.
        if (ad != null && pendingTimeouts.containsKey(ad) && pendingTimeouts.get(ad) != null) {
            pendingTimeouts.get(ad).cancel(false);
            pendingTimeouts.remove(ad);
        }
    }

    public void setDisplayListener(@Nullable Object ad, @Nullable AdQualityListener listener) {
        this.displayListener = listener;
        // A displayed ad no longer times out, and its next verified or incident verdict goes to
        // the display listener.
        this.displayed.set(true);
        cancelTimeout(ad);
    }

    public void reset() {
        // After reset both listeners are gone, so later verdicts reach nobody. timeoutMs and the
        // displayed flag are kept.
        cancelAllTimeouts();
        if (defaultListener != null) {
            defaultListener = null;
        }
        if (displayListener != null) {
            displayListener = null;
        }
    }

    public void startTimeout(@NonNull Object ad, @NonNull AdFormat adFormat, int toolId, @NonNull String origin) {
        // Restarting for the same ad replaces its task rather than scheduling a second one.
        cancelTimeout(ad);

        lastEventTime = System.currentTimeMillis();
        // A new wait always starts undisplayed, so its verdict goes to defaultListener unless
        // setDisplayListener is called first.
        displayed.set(false);
        // Reports the ad as not verified if no verdict arrives in time
        pendingTimeouts.put(ad, CallbackScheduler.getInstance().schedule(
                new CallbackTask(() -> onTimeout(ad, adFormat, toolId, origin)),
                timeoutMs,
                TimeUnit.MILLISECONDS
        ));
    }

    @Override
    public void onAdIncident(@Nullable Object ad, @NonNull AdFormat adFormat, @Nullable String adId, int toolId, @NonNull String origin, @NonNull String detectorId, @NonNull AdBlockReason[] reasons, @NonNull AdBlockReason[] advancedReasons, long adTs) {
        cancelTimeout(ad);
        lastEventTime = null;
        if (displayed.get()) {
            AdQualityListener listener = displayListener;
            if (listener != null) {
                listener.onAdIncidentOnDisplay(ad, adFormat, adId, toolId, origin, detectorId, reasons, advancedReasons, adTs);
            }
        } else {
            AdQualityListener listener = defaultListener;
            if (listener != null) {
                listener.onAdIncident(ad, adFormat, adId, toolId, origin, detectorId, reasons, advancedReasons, adTs);
            }
        }
        // Cleared so the following verdict falls back to defaultListener.
        displayed.set(false);
    }

    @Override
    public void onAdIncidentOnDisplay(@Nullable Object ad, @NonNull AdFormat adFormat, @Nullable String adId, int toolId, @NonNull String origin, @NonNull String detectorId, @NonNull AdBlockReason[] reasons, @NonNull AdBlockReason[] advancedReasons, long adTs) {
        cancelTimeout(ad);
        displayed.set(false);
        lastEventTime = null;
        // An incident on display reaches both listeners, default first, regardless of the
        // displayed flag.
        AdQualityListener listener = defaultListener;
        if (listener != null) {
            listener.onAdIncidentOnDisplay(ad, adFormat, adId, toolId, origin, detectorId, reasons, advancedReasons, adTs);
        }
        AdQualityListener onDisplayListener = displayListener;
        if (onDisplayListener != null) {
            onDisplayListener.onAdIncidentOnDisplay(ad, adFormat, adId, toolId, origin, detectorId, reasons, advancedReasons, adTs);
        }
    }

    @Override
    public void onAdNotVerified(@Nullable Object ad, @NonNull AdFormat adFormat, @NonNull DirectMediationAdNotVerifyReason reason, int toolId, @NonNull String origin, long eventTs) {
        cancelTimeout(ad);
        lastEventTime = null;
        AdQualityListener listener = defaultListener;
        if (listener != null) {
            listener.onAdNotVerified(ad, adFormat, reason, toolId, origin, eventTs);
        }
    }

    @Override
    public void onAdVerified(@Nullable Object ad, @NonNull AdFormat adFormat, int toolId, @NonNull String origin, long eventTs) {
        cancelTimeout(ad);
        lastEventTime = null;
        if (displayed.get()) {
            AdQualityListener listener = displayListener;
            if (listener != null) {
                listener.onAdVerified(ad, adFormat, toolId, origin, eventTs);
            }
        } else {
            AdQualityListener listener = defaultListener;
            if (listener != null) {
                listener.onAdVerified(ad, adFormat, toolId, origin, eventTs);
            }
        }
        displayed.set(false);
    }
}
