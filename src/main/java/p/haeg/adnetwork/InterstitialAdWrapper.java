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

import org.json.JSONObject;

/**
 * Tracks an AppLovin interstitial. Once the full-screen activity shows, it reports display events,
 * finds the player view and schedules JS calls against the ad's web view.
 */
public class InterstitialAdWrapper extends AdNetworkAdapter {

    public AppLovinMediator adConfig;
    public final AudioTracker tracker;

    public InterstitialAdWrapper(@NonNull AdHolder adInfo) {
        super(adInfo, buildAdRequest(adInfo));
        // Built before initAdConfig, so the tracker gets only content here; startAudioTracking
        // passes the config later.
        tracker = new AudioTracker(adInfo.getAdInfo().getContent());
        initAdConfig();
        prepareAd(adInfo.getAd(), adInfo.getAdInfo(), null);
    }

    /**
     * Static because it runs inside the super call, before any instance field is set.
     */
    public static FeatureManager buildAdRequest(final AdHolder adInfo) {
        return new FeatureManager(
                new AdDataParams(
                        adInfo.getAdId(),
                        adInfo.getAdUnit(),
                        AdSdk.APPLOVIN,
                        getFullscreenActivityNames(),
                        AdFormat.INTERSTITIAL,
                        adInfo.getAdInfo().getContent(),
                        adInfo.getAdInfo().getPlacement(),
                        buildAdTrackConfig(adInfo)
                )
        );
    }

    public static VideoPlayerListener buildAdTrackConfig(final AdHolder adInfo) {
        return new DynamicPollerEntry(
                new PlayerParams(
                        AdSdk.APPLOVIN,
                        AdFormat.INTERSTITIAL,
                        DataType.JSON,
                        adInfo.getAdUnit(),
                        ReflectionId.APPLOVIN_INTERSTITIAL_JSON_AUDIO_TRACK,
                        AdDataProvider.AdDataProviderEntry.getDefaultValue(),
                        AdDataProvider.AdDataProviderEntry.getSecondaryValue(),
                        ReflectionId.APPLOVIN_INTERSTITIAL_JSON_AUDIO_TRACK.toString(),
                        PlayerConfigOwner.AD,
                        null
                )
        );
    }

    /**
     * Returns a new list on each call. Either activity name counts as the full-screen screen for
     * isFromList.
     */
    public static List<String> getFullscreenActivityNames() {
        ArrayList<String> names = new ArrayList<>();
        names.add("com.applovin.adview.AppLovinFullscreenActivity");
        names.add("com.applovin.adview.AppLovinFullscreenThemedActivity");
        return names;
    }

    @Override
    @Nullable
    public Object getAdData(@Nullable Object adInfo) {
        return null;
    }

    @Override
    @Nullable
    public Object processAdData(@Nullable Object adInfo, @Nullable String networkName) {
        // Schedules the load-time JS event and passes the ad through unchanged.
        trackEvent(adInfo, "onAdLoadedExcludeData");
        return adInfo;
    }

    private Lang.VoidResult onActivityReady(final Object adInfo, final Activity activity) {
        showAdOnActivity(activity, adInfo);
        return Lang.VoidResult.INSTANCE;
    }

    public final void showAdOnActivity(Activity activity, Object adInfo) {
        if (activity != null) {
            // Only AppLovin's full-screen activity goes to the renderer; the events below are
            // posted for any non-null activity.
            if (activity instanceof AppLovinFullscreenActivity) {
                renderer.onActivityDisplayed(activity);
            }
            getEventBus().post(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity);
            trackEvent(activity, "onAdDisplayed");
            // The lookup uses the JSON player config's package keys. A null view only skips the
            // player-data event.
            View adView = ViewFinder.find(activity, adConfig.getPlayerConfig(DataType.JSON).getPlayerViewPackageKeys().toArray(new String[0]));
            if (adView != null) {
                getEventBus().post(AdEvent.ON_AD_PLAYER_DATA_READY, adView);
            }
            trackEvent(adInfo, "onAdDisplayed");
        }
    }

    @Override
    public void playAd(@Nullable Object adInfo) {
        updateAdData(getAdHolder().getAdInfo().getMetadata());
        getEventBus().post(AdEvent.ON_AD_DISPLAYED, adInfo);
        // ON_AD_DISPLAYED is already posted even when the ad is not in one of the listed
        // full-screen activities.
        if (!isFromList(getFullscreenActivityNames())) return;
        Activity activity = ActivityProvider.getCurrentActivity();
        if (activity != null) {
            showAdOnActivity(activity, adInfo);
        } else {
            // The fullscreen activity may not be up yet, so poll for it
            scheduleShow(adInfo);
        }
    }

    @Override
    public void onAdInfoReady(final Object adInfo, final AdContainer adContainer) {
        final AdAdapter adapter = getAdContext().getAdAdapter();
        if (adapter == null) return;
        // The renderer is replaced only when an adapter exists, and the cast assumes it implements
        // AppLovinDisplayHandler.
        renderer = new VastRenderer(adInfo, getRequest(), adContainer, UiSource.INTERSTITIAL_AD_JSON, (AppLovinDisplayHandler) adapter, getEventBus());
    }

    public final void scheduleShow(final Object adInfo) {
        // Timing comes from config. The probe yields null until the current activity is AppLovin's
        // full-screen activity, which is then handed to onActivityReady.
        DynamicPoller.Companion.startPolling(
                new PollerConfig(
                        adConfig.getPollingConfig().getInitialDelayMS(),
                        adConfig.getPollingConfig().getTimeoutMS(),
                        adConfig.getPollingConfig().getDelayMultiplayer(),
                        getAdContext().getAdUnit(),
                        InterstitialAdWrapper.class.getSimpleName(),
                        InterstitialAdWrapper.class.getSimpleName()
                ),
                () -> {
                    Activity activity = ActivityProvider.getCurrentActivity();
                    if (activity instanceof AppLovinFullscreenActivity) {
                        return activity;
                    }
                    return null;
                },
                activity -> onActivityReady(adInfo, activity)
        );
    }

    public final void trackEvent(Object adInfo, String event) {
        getScheduler().schedule(
                new JsCallRequest(
                        getAdContext().getAdUnit(),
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

    @Nullable
    @Override
    public JSONObject getAdJson(@NonNull Object adInfo) {
        // Requires onAdInfoReady to have created the renderer. The cast assumes the adapter data
        // is a JSONObject.
        AdAdapter adapter = renderer.getAdAdapter();
        if (adapter == null) return null;
        Object data = adapter.getData();
        return data != null ? (JSONObject) data : null;
    }

    @Override
    public void startAudioTracking() {
        tracker.track(adConfig.getAudioTrackConfig(), getAdContext().getAdInfo());
    }

    public final void initAdConfig() {
        adConfig = (AppLovinMediator) AdConfigRepository.getInstance().getConfig(AdSdk.APPLOVIN, AdFormat.INTERSTITIAL);
    }

}
