/*
 * Watches an AppLovin rewarded ad whose creative is MRAID. The constructor reads the rewarded
 * config from the registry before binding, so later steps can use adConfig. onPrepare applies the
 * config's rules to the ad container, and onAdLoaded lets the data holder read the ad, then hands
 * it on for validation on display. When the ad is shown, a poller looks for AppLovin's fullscreen
 * activity and publishes that activity and its player view as events. A WebView search then starts
 * from that activity, or from the loaded ad when no activity is handed over, and passes the
 * creative's WebView to webViewTracker.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.applovin.adview.AppLovinFullscreenActivity;

import java.util.ArrayList;
import java.util.List;
import kotlinx.coroutines.Dispatchers;

class AppLovinMraidRewardedAdapter extends AdNetworkWrapperBase {

    /**
     * Applies the config's rules for where the mediator keeps the loaded ad; built for the SDK
     * that mediated this ad.
     */
    public final AdNetworkRuleHandler zoneHandler;
    /**
     * Rewarded config from AdSdkRegistry, read in the constructor and again by onConfigChanged;
     * onPrepare, onAdDisplayed and the WebView search all read it, so it must be loaded before
     * they run.
     */
    public AppLovinRewardedConfig adConfig;
    /** The data holder of the loaded ad, also the handler's adObject. */
    public ApplovinRewardedAd adHandler;
    /** Takes the WebView of the creative. */
    public final JsWrapperFlow webViewTracker = getJsWrapperFlow();

    public AppLovinMraidRewardedAdapter(@NonNull AdHolder adHolder) {
        // The builders are static because the arguments of a super call cannot use the instance.
        super(adHolder, buildAdUnit(adHolder), false);
        this.zoneHandler = new AdNetworkRuleHandler(adHolder.getMediatorData().getAdSdkOrigin());
        // Loaded before binding and before any callback reads adConfig.
        loadAdConfig();
        bindAdWithType(adHolder.getAdView(), adHolder.getMediatorData(), null, null);
    }

    public static FeatureManager buildAdUnit(AdHolder adHolder) {
        return new FeatureManager(
                new AdDataParams(
                        adHolder.getEventBus(),
                        adHolder.getScope(),
                        AdSdk.APPLOVIN,
                        getFullscreenActivityNames(),
                        AdFormat.REWARDED,
                        adHolder.getMediatorData().getAdSdkOrigin(),
                        adHolder.getMediatorData().getPlacementId(),
                        createPlayerConfig(adHolder)
                )
        );
    }

    /**
     * Chooses the player watcher: an AudioTrackMuter with the MRAID audio-track reflection id when
     * MaxAdUtils reports the REWARDED_AUDIO_TRACK version value as supported, otherwise a
     * VideoPlayerAdapter with the MRAID media-player id.
     */
    public static VideoPlayerListener createPlayerConfig(AdHolder adHolder) {
        MaxAdUtils maxUtils = MaxAdUtils.INSTANCE;
        return maxUtils.isSupported(SdkVersions.REWARDED_AUDIO_TRACK.getValue()) ?
                new AudioTrackMuter(createAdUnitConfig(adHolder, ReflectionId.APPLOVIN_REWARDED_MRAID_AUDIO_TRACK)) :
                new VideoPlayerAdapter(createAdUnitConfig(adHolder, ReflectionId.APPLOVIN_REWARDED_MRAID_MEDIA_PLAYER));
    }

    /**
     * The reflection id is passed both as itself and as its string form.
     */
    public static PlayerParams createAdUnitConfig(AdHolder adHolder, ReflectionId playerId) {
        return new PlayerParams(
                AdSdk.APPLOVIN,
                AdFormat.REWARDED,
                DataType.MRAID,
                adHolder.getScope(),
                playerId,
                Dispatchers.getMain(),
                Dispatchers.getIO(),
                playerId.toString(),
                PlayerConfigOwner.AD, null
        );
    }

    @Override
    public void onAdDisplayed(Object loadedAd) {
        super.onAdDisplayed(loadedAd);

        // Stops after the base call when neither AppLovin fullscreen activity name is declared, so
        // no poll starts and no WebView is searched.
        if (!isAnyActivityDeclared(getFullscreenActivityNames())) {
            return;
        }

        // Polls with the config's initial delay, timeout and delay multiplier. The supplier
        // returns the foreground activity only when it is an AppLovinFullscreenActivity, and the
        // result goes to showInFullscreen.
        DynamicPoller.Companion.poll(
                new PollerConfig(
                        adConfig.getPollingConfig().getInitialDelayMS(),
                        adConfig.getPollingConfig().getTimeoutMS(),
                        adConfig.getPollingConfig().getDelayMultiplayer(),
                        getAdParams().getScope(),
                        Dispatchers.getIO(),
                        Dispatchers.getMain(),
                        "AppLovinMraidRewardedAdapter", // the storage key of its poll durations
                        AppLovinFullscreenActivity.class.getSimpleName()
                ),
                () -> {
                    Activity currentActivity = ForegroundActivityTracker.INSTANCE.getCurrentActivity();
                    return currentActivity instanceof AppLovinFullscreenActivity ? (AppLovinFullscreenActivity) currentActivity : null;
                },
                activity -> showInFullscreen(loadedAd, activity)
        );
    }

    /**
     * Builds a new list on each call, so callers may change it; the same two names feed the ad
     * params and the display check.
     */
    public static List<String> getFullscreenActivityNames() {
        ArrayList<String> fullscreenActivityNames = new ArrayList<>();
        fullscreenActivityNames.add("com.applovin.adview.AppLovinFullscreenActivity");
        fullscreenActivityNames.add("com.applovin.adview.AppLovinFullscreenThemedActivity");
        return fullscreenActivityNames;
    }

    @Override
    public void bindAd(Object loadedAd, AdContainer adData) {
        AdAdapter<?> adapter = getAdParams().getAdAdapter();
        // When the ad params hold no adapter, nothing is bound and adHandler keeps its current
        // value.
        if (adapter == null) {
            return;
        }
        // The adapter must be an AppLovinDisplayHandler, or the cast throws ClassCastException;
        // adObject is set to the same holder so the base class and this handler share it.
        adHandler = new ApplovinRewardedAd(
                loadedAd,
                getPackageNames(),
                adData,
                null,
                (AppLovinDisplayHandler) adapter,
                getEventNotifier()
        );
        adObject = adHandler;
    }


    /**
     * Returns Unit so it can serve as the poller's Kotlin callback.
     */
    private kotlin.Unit showInFullscreen(Object loadedAd, AppLovinFullscreenActivity activity) {

        if (activity != null) {
            // Searches for the player view by the MRAID player config's package keys;
            // ON_AD_PLAYER_DATA_READY is published only when a view is found.
            String[] entryArray = adConfig.getPlayerConfig(DataType.MRAID).getPlayerViewPackageKeys().toArray(new String[0]);
            View playerViewEntryPoint = ViewFinder.findView(activity, entryArray);
            if (playerViewEntryPoint != null) {
                getEventNotifier().publish(AdEvent.ON_AD_PLAYER_DATA_READY, playerViewEntryPoint);
            }
            // The activity is attached before ON_AD_ACTIVITY_DISPLAYED is published and before the
            // WebView search starts from it.
            adHandler.attachActivity(activity);
            getEventNotifier().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity);
            showInWebView(activity);

        } else {
            // When handed no activity, the WebView is searched from the loaded ad itself.
            showInWebView(loadedAd);
        }
        return kotlin.Unit.INSTANCE;
    }

    /**
     * Re-reads adConfig from the registry; later steps use the new config, while zoneHandler and
     * webViewTracker are kept.
     */
    public void onConfigChanged() {
        loadAdConfig();
    }

    public final void showInWebView(Object loadedAd) {
        // adHandler must already be bound, because its mediation SDK picks the WebView metadata
        // for the rewarded format. The search reports itself under this class and onAdDisplayed,
        // and sends the WebView it finds to attachWebView.
        getEventRegistry().startExtraction(new JsCallRequest(
                getAdParams().getScope(),
                ReflectionId.APPLOVIN_REWARDED_WEBVIEW,
                loadedAd,
                adConfig.getWebViewConfig().getActualMd(adHandler.getMediationSdk(), AdFormat.REWARDED),
                webViewTracker,
                AppLovinMraidRewardedAdapter.class,
                "onAdDisplayed",
                this::attachWebView
        ));
    }

    private kotlin.Unit attachWebView(WebView actualWebView) {
        webViewTracker.track(actualWebView);
        return kotlin.Unit.INSTANCE;
    }

    @Override
    public void onAdLoaded(Object adInstance) {
        super.onAdLoaded(adInstance);
        // The base hears of the load first, then the data holder reads the ad.
        adHandler.onAdLoaded(adInstance);
        // Only when the params hold a resource is the ad handed to the ad unit, marked as
        // validated on display, together with the params' listener.
        if (getAdParams().getResource() != null) {
            getAdParams().getAdUnit().track(
                    getAdParams().getAdContainer().getReferent(),
                    AdFormat.REWARDED,
                    AdSdk.APPLOVIN,
                    getAdParams().getAdContainer().getPlacementId(),
                    DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                    getAdParams().getResource(),
                    getAdParams().getListener()
            );
        }
    }

    @Override
    public void onPrepare() {
        // Applies the config's rules string, which gives where the mediator keeps the loaded
        // AppLovin ad, to the ad container.
        zoneHandler.applyRules(adConfig.getRewardedAdRefString(), getAdParams().getAdContainer());
    }

    public final void loadAdConfig() {
        // The registry entry must be an AppLovinRewardedConfig, or the cast throws
        // ClassCastException.
        adConfig = (AppLovinRewardedConfig) AdSdkRegistry.getInstance().getAdapter(AdSdk.APPLOVIN, AdFormat.REWARDED);
    }

}
