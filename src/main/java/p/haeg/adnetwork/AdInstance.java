package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AdResult;
import com.appharbr.sdk.engine.AdSdk;

/** The SDK's handler of one loaded ad: told of the ad's life, it answers the verdict. */
public interface AdInstance {
    @NonNull
    AdHolder getParams();

    void onAdLoaded(@Nullable Object adObject);

    void onAdDisplayed(@Nullable Object adObject);

    default void onDisplayed(@Nullable Object adObject) {
        onAdDisplayed(adObject);
    }

    void onAdClicked();

    void onAdClosed();

    void destroy();

    void pause();

    void startTracking();

    void stopVerification();

    @NonNull
    AdResult getAdResult();

    @NonNull
    AdSdk getAdSdk();

    @NonNull
    VerificationStatus getVerificationStatus();

    void onStop();

    /** getVerificationStatus and onAdDisplayed, under the names the Yandex verifiers call them by. */
    default VerificationStatus isAdNetworkDiagnosingOnlyOnDisplay() {
        return getVerificationStatus();
    }

    default VerificationStatus getNullResult() {
        return getVerificationStatus();
    }

    default void onAdShown(@Nullable Object adObject) {
        onAdDisplayed(adObject);
    }

    default void register(@Nullable Object adObject) {
        onAdDisplayed(adObject);
    }

    /** The user came back to the app from the ad; the ad's verdict does not change. */
    default void onAdReturned(@Nullable Object adView) {
    }

    default void release() {
        destroy();
    }

    default void onClose() {
        onAdClosed();
    }

    default void onError() {
        onStop();
    }
}
