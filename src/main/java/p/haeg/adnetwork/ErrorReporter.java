/*
 * Enqueues SDK error events as report requests, sampled by error type, and keeps a per-id stored
 * value in local storage. Every overload funnels into the five-argument reportError. A report
 * dropped by sampling and a successful send both archive the id's stored value under a _last key,
 * while a failed send leaves it where it was.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.storage.AHStorage;

import java.util.Locale;

import org.json.JSONObject;

public class ErrorReporter {
    // Moves the stored value to "<id>_last", records when that happened and clears the original key.
    public static void saveLastValue(@Nullable String id) {
        if (!TextUtils.isEmpty(id)) {
            // A missing value reads as an empty string, so the _last key is written whenever an id
            // is given.
            AHStorage.getInstance().putString(id + "_last", AHStorage.getInstance().getString(id, ""));
            AHStorage.getInstance().putLong(id + "_last_time", System.currentTimeMillis());
            AHStorage.getInstance().remove(id);
        }
    }

    public static void reportError(@Nullable String id, @NonNull ErrorType reason, @NonNull String key, @Nullable String data, @NonNull AdRequest placementRequest) {
        if (!isRateAllowed(reason)) {
            saveLastValue(id);
            return;
        }
        // The same request object is mutated, so a caller-supplied AdRequest carries these values
        // afterwards.
        placementRequest.setTag(key);
        placementRequest.setAdType(reason);
        if (!TextUtils.isEmpty(data)) {
            placementRequest.setData(data);
        }
        EventReportRequest event = new EventReportRequest(placementRequest, ApiResponse.class, (result, response, error) -> {
            // Only success archives. A failed send keeps the value under its original key.
            if (result == ConfigResultType.SUCCESS && !TextUtils.isEmpty(id)) {
                saveLastValue(id);
            }
        });
        RequestExecutor.enqueue(event);
    }

    /** Reports an exception the SDK caught: its stack trace is the data. */
    public static void report(@NonNull Throwable e, @Nullable String id, @NonNull ErrorType type, @NonNull String key, @Nullable AdRequest placementRequest) {
        // Without a request, a fresh empty one is built so the five-argument path always has a
        // target.
        reportError(id, type, key, Log.getStackTraceString(e), placementRequest != null ? placementRequest : new AdRequest("", null));
    }

    /** A caught exception of the SDK's own, reported as the SDK's task runners report theirs. */
    public static void report(@NonNull Throwable e) {
        report(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
    }

    public static void reportError(@NonNull ErrorType type, @Nullable String originalError) {
        reportError(null, type, type.name(), originalError, new AdRequest("", null));
    }

    public static void reportError(@NonNull ErrorType bidder, @NonNull String key, @Nullable String data) {
        reportError(null, bidder, key, data, new AdRequest("", null));
    }

    public static void reportError(@NonNull ErrorType type, @Nullable String originalError, @NonNull AdRequest placementRequest) {
        reportError(null, type, type.name(), originalError, placementRequest);
    }

    // Samples by the per-reason rate from the "rates" config, falling back to its "default" entry.
    public static boolean isRateAllowed(@NonNull ErrorType errorReason) {
        JSONObject ratesObject = SdkConfigHolder.INSTANCE.getBlockListHolder().optJsonObject("rates");
        // An empty rates object lets every report through.
        if (ratesObject.length() < 1) {
            return true;
        }
        double rate = 1d;
        // The key is the lower-cased enum name, so SDK_EXCEPTION looks up sdk_exception. A missing
        // key uses default, and a missing default gives 1.
        rate = ratesObject.optDouble(errorReason.name().toLowerCase(Locale.US), ratesObject.optDouble("default", rate));
        return ClassChecker.isInSample(rate);
    }
}
