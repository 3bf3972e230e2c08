/*
 * Watches an AppLovin interstitial shown through mediation so its creative data and audio can be
 * tracked. The constructor builds a FeatureManager request for the two AppLovin fullscreen
 * activities, creates an AudioTracker, reads the interstitial config from AdSdkRegistry and binds
 * the ad view. bindAd must run before display, because showAdOnActivity and getAdJson read the
 * renderer it creates. On display, onAdDisplayed posts events and, once isFromList accepts the
 * fullscreen activity names, passes the current activity to showAdOnActivity, or polls until an
 * AppLovinFullscreenActivity is current. trackEvent starts JS extraction from the creative's
 * WebView, labelled with an event name.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.applovin.adview.AppLovinFullscreenActivity;

import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.Dispatchers;
import org.json.JSONObject;

public class InterstitialAdWrapper extends AdNetworkWrapperBase {

    /**
     * Set by initAdConfig in the constructor and read by showAdOnActivity, scheduleShow,
     * trackEvent and onPrepare, so those calls depend on the registry having returned a config.
     */
    public AppLovinInterstitialConfig adConfig;
    /**
     * Keyed to the mediator's origin SDK and fed by onPrepare.
     */
    public final AudioTracker tracker;
    /** The data holder of the loaded ad, also the handler's adObject. */
    public ApplovinRewardedAd renderer;
    /** Takes the WebView of the creative. */
    public final JsWrapperFlow adKey = getJsWrapperFlow();

    public InterstitialAdWrapper(@NonNull AdHolder adInfo) {
        super(adInfo, buildAdRequest(adInfo));
        tracker = new AudioTracker(adInfo.getMediatorData().getAdSdkOrigin());
        // Must run before bindAdWithType and any display callback, since later steps read polling,
        // WebView and player settings from adConfig.
        initAdConfig();
        bindAdWithType(adInfo.getAdView(), adInfo.getMediatorData(), null, null);
    }

    /**
     * Describes the ad to the feature layer as an AppLovin interstitial from the mediator's origin
     * SDK and placement, matched against the fullscreen activity names, with an audio-track muter
     * attached.
     */
    public static FeatureManager buildAdRequest(final AdHolder adInfo) {
        return new FeatureManager(
                new AdDataParams(
                        adInfo.getEventBus(),
                        adInfo.getScope(),
                        AdSdk.APPLOVIN,
                        getFullscreenActivityNames(),
                        AdFormat.INTERSTITIAL,
                        adInfo.getMediatorData().getAdSdkOrigin(),
                        adInfo.getMediatorData().getPlacementId(),
                        buildAdTrackConfig(adInfo)
                )
        );
    }

    /**
     * Sets up audio muting by reading the AppLovin interstitial audio track from JSON data, with
     * the default and main coroutine dispatchers and the reflection id's text as its key.
     */
    public static VideoPlayerListener buildAdTrackConfig(final AdHolder adInfo) {
        return new AudioTrackMuter(
                new PlayerParams(
                        AdSdk.APPLOVIN,
                        AdFormat.INTERSTITIAL,
                        DataType.JSON,
                        adInfo.getScope(),
                        ReflectionId.APPLOVIN_INTERSTITIAL_JSON_AUDIO_TRACK,
                        Dispatchers.getDefault(),
                        Dispatchers.getMain(),
                        ReflectionId.APPLOVIN_INTERSTITIAL_JSON_AUDIO_TRACK.toString(),
                        PlayerConfigOwner.AD,
                        null
                )
        );
    }

    /**
     * Builds a new list on each call, so callers can change it without touching the next caller's
     * copy.
     */
    public static List<String> getFullscreenActivityNames() {
        ArrayList<String> names = new ArrayList<>();
        names.add("com.applovin.adview.AppLovinFullscreenActivity");
        names.add("com.applovin.adview.AppLovinFullscreenThemedActivity");
        return names;
    }

    /**
     * Gives no ad data for this format.
     */
    @Nullable
    public Object getAdData(@Nullable Object adInfo) {
        return null;
    }

    /**
     * Passes the loaded ad through unchanged, after starting extraction tagged
     * "onAdLoadedExcludeData".
     */
    @Nullable
    public Object processAdData(@Nullable Object adInfo, @Nullable String networkName) {
        trackEvent(adInfo, "onAdLoadedExcludeData");
        return adInfo;
    }

    /**
     * Returns Unit.INSTANCE so it can serve as the poller's Kotlin callback.
     */
    private kotlin.Unit onActivityReady(final Object adInfo, final Activity activity) {
        showAdOnActivity(activity, adInfo);
        return kotlin.Unit.INSTANCE;
    }

    /**
     * Does nothing for a null activity.
     */
    public final void showAdOnActivity(Activity activity, Object adInfo) {
        if (activity != null) {
            // Only AppLovin's own fullscreen activity is handed to the renderer; the themed
            // activity still gets the events below.
            if (activity instanceof AppLovinFullscreenActivity) {
                renderer.onActivityDisplayed(activity);
            }
            getEventBus().post(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity);
            trackEvent(activity, "onAdDisplayed");
            // Looks up the player view in the activity by the package keys from the JSON player
            // config; ON_AD_PLAYER_DATA_READY is posted only when a view is found.
            View adView = ViewFinder.find(activity, adConfig.getPlayerConfig(DataType.JSON).getPlayerViewPackageKeys().toArray(new String[0]));
            if (adView != null) {
                getEventBus().post(AdEvent.ON_AD_PLAYER_DATA_READY, adView);
            }
            // Extraction runs twice on display: once against the activity and once against the ad
            // object.
            trackEvent(adInfo, "onAdDisplayed");
        }
    }

    @Override
    public void onAdDisplayed(@Nullable Object adInfo) {
        notifyUserConsumed(getAdHolder().getMediatorData().getReferent());
        getEventBus().post(AdEvent.ON_AD_DISPLAYED, adInfo);
        // Returns here, after the displayed event, unless isFromList accepts the AppLovin
        // fullscreen activity names.
        if (!isFromList(getFullscreenActivityNames())) return;
        Activity activity = ActivityProvider.getCurrentActivity();
        if (activity != null) {
            showAdOnActivity(activity, adInfo);
        } else {
            // The fullscreen activity may not be up yet, so poll for it
            scheduleShow(adInfo);
        }
    }

    /**
     * Without an ad adapter no renderer is made and the ad stays unbound.
     */
    @Override
    public void bindAd(final Object adInfo, final AdContainer adContainer) {
        final AdAdapter adapter = getAdContext().getAdAdapter();
        if (adapter == null) return;
        // The adapter must be an AppLovinDisplayHandler or the cast throws ClassCastException; the
        // renderer is also stored as adObject.
        renderer = new ApplovinRewardedAd(adInfo, getPackageNames(), adContainer, AdDataSource.INTERSTITIAL_AD_JSON, (AppLovinDisplayHandler) adapter, getEventBus());
        adObject = renderer;
    }

    /**
     * Start delay, timeout and delay growth factor come from the interstitial polling config, with
     * the class's simple name used for both labels.
     */
    public final void scheduleShow(final Object adInfo) {
        DynamicPoller.Companion.startPolling(
                new PollerConfig(
                        adConfig.getPollingConfig().getInitialDelayMS(),
                        adConfig.getPollingConfig().getTimeoutMS(),
                        adConfig.getPollingConfig().getDelayMultiplayer(),
                        getAdHolder().getScope(),
                        InterstitialAdWrapper.class.getSimpleName(),
                        InterstitialAdWrapper.class.getSimpleName()
                ),
                () -> {
                    // Any other current activity, or none, yields null, and onActivityReady is not
                    // called for that attempt.
                    Activity activity = ActivityProvider.getCurrentActivity();
                    if (activity instanceof AppLovinFullscreenActivity) {
                        return activity;
                    }
                    return null;
                },
                activity -> onActivityReady(adInfo, activity)
        );
    }

    /**
     * Each request names the AppLovin interstitial WebView reflection id, an int from the WebView
     * config's getJsonMD, and adKey to receive the WebView.
     */
    public final void trackEvent(Object adInfo, String event) {
        getEventRegistry().startExtraction(
                new JsCallRequest(
                        getAdHolder().getScope(),
                        ReflectionId.APPLOVIN_INTERSTITIAL_JSON_WEBVIEW,
                        adInfo,
                        adConfig.getWebViewConfig().getJsonMD().intValue(),
                        adKey,
                        InterstitialAdWrapper.class,
                        event,
                        null
                )
        );
    }

    /**
     * Reads the renderer's data extractor, so bindAd must have set renderer; gives null when there
     * is no extractor or no data.
     */
    @Nullable
    public JSONObject getAdJson(@NonNull Object adInfo) {
        AdAdapter adapter = renderer.getDataExtractor();
        if (adapter == null) return null;
        Object data = adapter.getData();
        // Non-null data must be a JSONObject, or the cast throws ClassCastException.
        return data != null ? (JSONObject) data : null;
    }

    /**
     * Starts audio tracking with the config's audio track settings and this ad's mediator data.
     */
    @Override
    public void onPrepare() {
        tracker.track(adConfig.getAudioTrackConfig(), getAdHolder().getMediatorData());
    }

    /**
     * The registry entry for AppLovin interstitials must be an AppLovinInterstitialConfig, or the
     * cast throws ClassCastException.
     */
    public final void initAdConfig() {
        adConfig = (AppLovinInterstitialConfig) AdSdkRegistry.getInstance().getAdapter(AdSdk.APPLOVIN, AdFormat.INTERSTITIAL);
    }

}
