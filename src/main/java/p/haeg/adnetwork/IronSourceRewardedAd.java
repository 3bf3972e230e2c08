/*
 * Adapter for IronSource rewarded ads. The constructor builds a FeatureManager from the holder's
 * event bus, scope and mediator data, loads the IronSource rewarded config, then calls initAd.
 * When the ad is displayed, it settles on an activity, gives it to the processor, posts display
 * events and sends a JavaScript call request for the webview. When IronSource itself is the
 * mediator, verification does not wait. Any other mediator waits for diagnosis and reports the ad
 * as not verified at load time.
 */
package p.haeg.adnetwork;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import org.json.JSONObject;

public class IronSourceRewardedAd extends AdNetworkWrapperBase {

    /**
     * Read by createProcessor and notifyWebviewDisplayed, so it must be set before either of them
     * runs.
     */
    public IronSourceRewardedConfig playerConfig;

        public IronSourceRewardedAd(@NonNull AdHolder adHolder) {
            super(adHolder, new FeatureManager(new AdDataParams(
                    adHolder.getEventBus(),
                    adHolder.getScope(),
                    AdSdk.IRONSOURCE,
                    IronSourceActivityNames.Companion.getClassNames(),
                    AdFormat.REWARDED,
                    adHolder.getMediatorData().getAdSdkOrigin(),
                    adHolder.getMediatorData().getPlacementId(),
                    null
            )), false);
            // Runs before initAd, so playerConfig is already filled when initAd begins.
            initPlayerConfig();
            bindAdWithType(adHolder.getAdView(), adHolder.getMediatorData(), null, null);
        }

    @Nullable
    public Object filterResult(@Nullable Object result, @Nullable String key) {
        // Returns the result unchanged whatever the key.
        return result;
    }

    public final void notifyWebviewDisplayed(Activity activity) {
        // Sends the activity and the config's webview JSON, with webViewCallback, through the JS
        // call executor under the holder's scope. It names this class and "onAdDisplayed" as the
        // target.
        getEventRegistry().startExtraction(
                new JsCallRequest(
                        getParams().getScope(),
                        ReflectionId.IRONSOURCE_REWARDED_WEBVIEW,
                        activity,
                        playerConfig.getWebViewConfig().getJsonMD(),
                        getJsWrapperFlow(),
                        IronSourceRewardedAd.class,
                        "onAdDisplayed",
                        null));
    }

    @Override
    public void onAdDisplayed(@Nullable Object activity) {
        notifyUserConsumed(getParams().getMediatorData().getReferent());
        // Posted with the raw argument, before the fallback activity is worked out.
        getEventListener().post(AdEvent.ON_AD_DISPLAYED, activity);
        // Fall back to the current foreground activity when none was passed in
        Activity displayedActivity;
        // For example, passing a View or null uses ActivityProvider's current activity. Passing an
        // Activity uses that activity as is.
        if (activity instanceof Activity) {
            displayedActivity = (Activity) activity;
        } else {
            displayedActivity = ForegroundActivityTracker.INSTANCE.getCurrentActivity();
        }
        adObject.setActivity(displayedActivity);

        // Posted only after the processor has the activity, then the webview is notified with the
        // same one.
        getEventListener().post(AdEvent.ON_AD_ACTIVITY_DISPLAYED, displayedActivity);
        notifyWebviewDisplayed(displayedActivity);
    }

    @Override
    public void bindAd(Object container, AdContainer adContainer) {
        adObject = new AdProcessor(container, getAdHandler(), adContainer, playerConfig, getEventListener());
    }

        @Nullable
        public JSONObject getJsonData(@NonNull Object retrievedAdData) {
            AdAdapter data;
            // Ignores retrievedAdData. It returns null when the processor has no adapter or the
            // adapter has no data, and otherwise casts the data to JSONObject.
            if ((data = adObject.getDataExtractor()) != null) {
                Object result = data.getData();
                if (result != null) {
                    return (JSONObject) result;
                }
            }
            return null;
        }

        @Nullable
        public Object getExtraInfo(@Nullable Object data) {
            return null;
        }

    @Override
    public VerificationStatus getVerificationStatus() {
        // For example, a mediator SDK of IRONSOURCE gives DO_NOT_WAIT, and any other mediator
        // gives WAIT_FOR_DIAGNOSING.
        if(getParams().getMediatorData().getAdSdkOrigin()== AdSdk.IRONSOURCE) return VerificationStatus.DO_NOT_WAIT;
        return VerificationStatus.WAIT_FOR_DIAGNOSING;
    }

    @Override
    public void onAdLoaded(@Nullable Object result) {
        super.onAdLoaded(result);
        // Only when another SDK mediates, after the base load handling, the ad is reported as not
        // verified with reason AD_VALIDATED_ON_DISPLAY.
        if(getParams().getMediatorData().getAdSdkOrigin()!=AdSdk.IRONSOURCE)
            getParams().getAdUnit().track(getParams().getMediatorData().getReferent(), AdFormat.REWARDED,AdSdk.IRONSOURCE,getParams().getMediatorData().getPlacementId(), DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY, getParams().getResource(), getParams().getListener());

    }

    public final void initPlayerConfig() {
        playerConfig = (IronSourceRewardedConfig) AdSdkRegistry.getInstance().getAdapter(AdSdk.IRONSOURCE, AdFormat.REWARDED);
    }
}
