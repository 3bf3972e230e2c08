/*
 * Tracks an AppLovin interstitial from load through display to the WebView of its creative. The
 * constructor builds a feature model whose player settings use the MRAID audio-track reflection
 * id, then loads the interstitial config from AdSdkRegistry, then binds the ad. bindAd creates
 * renderer. On display, the code polls for the AppLovin fullscreen activity, posts player and
 * activity events, and asks the event registry to extract the creative WebView into adRef. config
 * is read at construction and again on onRefresh. renderer must be set before onAdLoaded or the
 * fullscreen steps run, since both dereference it.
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

public class AppLovinInterstitialAd extends AdNetworkWrapperBase {

    public final AudioTracker audioTracker;

    public AppLovinInterstitialConfig config;
    /** The data holder of the loaded ad, also the handler's adObject. */
    public ApplovinRewardedAd renderer;
    /** Takes the WebView of the creative. */
    public final JsWrapperFlow adRef = getJsWrapperFlow();

    public AppLovinInterstitialAd(@NonNull AdHolder adHolder) {
        // createAdModel runs as a super argument before this instance exists, which is why it and
        // createMraidConfig are static.
        super(adHolder, createAdModel(adHolder), adHolder.getResource() != null);
        audioTracker = new AudioTracker(adHolder.getMediatorData().getAdSdk());
        // Must come before bindAdWithType and any callback, since onPrepare, onAdDisplayed and
        // showFullscreen all dereference config.
        loadConfig();
        bindAdWithType(adHolder.getAdView(), adHolder.getMediatorData(), null, new HtmlDataEnricher());

    }

    public static FeatureManager createAdModel(AdHolder adHolder) {
        return new FeatureManager(new AdDataParams(
                adHolder.getEventBus(),
                adHolder.getScope(),
                AdSdk.APPLOVIN,
                getFullscreenActivityNames(),
                AdFormat.INTERSTITIAL,
                adHolder.getMediatorData().getAdSdkOrigin(),
                adHolder.getMediatorData().getPlacementId(),
                createMraidConfig(adHolder)));
    }

    public static VideoPlayerListener createMraidConfig(AdHolder adHolder) {
        return new AudioTrackMuter(new PlayerParams(
                AdSdk.APPLOVIN,
                AdFormat.INTERSTITIAL,
                DataType.MRAID,
                adHolder.getScope(),
                ReflectionId.APPLOVIN_INTERSTITIAL_MRAID_AUDIO_TRACK,
                Dispatchers.getMain(),
                Dispatchers.getDefault(),
                ReflectionId.APPLOVIN_INTERSTITIAL_MRAID_AUDIO_TRACK.toString(),
                PlayerConfigOwner.AD,
                null));
    }

    @Override
    public void onAdDisplayed(Object listenerObject) {
        super.onAdDisplayed(listenerObject);
        // When isAnyActivityAvailable reports none of the listed activity names, no polling
        // starts.
        if (!isAnyActivityAvailable(getFullscreenActivityNames())) {
            return;
        }

        // Poll until the AppLovin fullscreen activity is in the foreground
        DynamicPoller.Companion.start(new PollerConfig(
                        config.getPollingConfig().getInitialDelayMS(),
                        config.getPollingConfig().getTimeoutMS(),
                        config.getPollingConfig().getDelayMultiplayer(),
                        getAdHolder().getScope(),
                        AppLovinInterstitialAd.class.getSimpleName(),
                        AppLovinFullscreenActivity.class.getSimpleName()),
                () -> {
                    Activity activity = ForegroundActivityTracker.INSTANCE.getCurrentActivity();
                    // The supplier returns null until the foreground activity is an
                    // AppLovinFullscreenActivity.
                    if (activity instanceof AppLovinFullscreenActivity) {
                        return (AppLovinFullscreenActivity) activity;
                    }
                    return null;
                },
                (activity) -> {
                    // onFullscreenReady also accepts null, and then extracts from the listener
                    // object instead of the activity.
                    onFullscreenReady(listenerObject, activity);
                    return kotlin.Unit.INSTANCE;
                });
    }

    @Override
    public void bindAd(Object loadedAd, AdContainer adContainer) {
        AdAdapter<?> loader = getAdHolder().getLoader();
        // Without a loader no renderer is made. The cast assumes the loader is an
        // AppLovinDisplayHandler.
        if (loader == null) return;
        renderer = new ApplovinRewardedAd(loadedAd, getPackageNames(), adContainer, null, (AppLovinDisplayHandler) loader, getEventBus());
        // renderer and adObject refer to the same holder.
        adObject = renderer;
    }

    public void onRefresh() {
        loadConfig();
    }

    private kotlin.Unit onFullscreenReady(Object listenerObject, AppLovinFullscreenActivity fullscreenActivity) {
        if (fullscreenActivity != null) {
            // The player container is looked up by the MRAID player config's view keys. The event
            // is posted only when a view is found.
            View playerContainerView = ViewFinder.findView(fullscreenActivity, config.getPlayerConfig(DataType.MRAID).getPlayerViewPackageKeys().toArray(new String[0]));
            if (playerContainerView != null) {
                getEventBus().post(AdEvent.ON_AD_PLAYER_DATA_READY, playerContainerView);
            }
            // The renderer gets the activity before the activity event is posted and before the
            // WebView search starts from that activity.
            renderer.attachActivity(fullscreenActivity);
            getEventBus().post(AdEvent.ON_AD_ACTIVITY_DISPLAYED, fullscreenActivity);
            showFullscreen(fullscreenActivity);
        } else {
            showFullscreen(listenerObject);
        }
        return kotlin.Unit.INSTANCE;
    }

    /**
     * Asks the web view tracker to find the web view from the invoker and attach it, using the
     * web view config's depth for the ad's mediation network.
     */
    public final void showFullscreen(Object invoker) {
        // The search depth comes from the web view config for renderer's mediation SDK, so
        // renderer must already be non-null.
        getEventRegistry().startExtraction(new JsCallRequest(
                getAdHolder().getScope(),
                ReflectionId.APPLOVIN_INTERSTITIAL_WEBVIEW,
                invoker,
                config.getWebViewConfig().getActualMd(renderer.getMediationSdk(), AdFormat.INTERSTITIAL),
                adRef,
                AppLovinInterstitialAd.class,
                "onAdDisplayed",
                (it) -> attachView(it)
        ));
    }

    /**
     * Returns Unit because it serves as a Kotlin function callback.
     */
    private kotlin.Unit attachView(WebView webView) {
        adRef.attachWebView(webView);
        return kotlin.Unit.INSTANCE;
    }

    /**
     * Builds a new list on every call, so callers may change it freely.
     */
    public static List<String> getFullscreenActivityNames() {
        List<String> list = new ArrayList<>();
        list.add("com.applovin.adview.AppLovinFullscreenActivity");
        list.add("com.applovin.adview.AppLovinFullscreenThemedActivity");
        list.add("com.applovin.sdk.AppLovinWebViewActivity");
        return list;
    }

    @Override
    public void onAdLoaded(Object listenerObject) {
        super.onAdLoaded(listenerObject);
        renderer.onAdLoaded(listenerObject);
        // Tracking happens only when the holder has an ad unit, and it reports with reason
        // AD_VALIDATED_ON_DISPLAY.
        if (getAdHolder().getAdUnit() != null) {
            getAdHolder().getAdUnit().track(
                    getAdHolder().getMediatorData().getReferent(),
                    AdFormat.INTERSTITIAL,
                    AdSdk.APPLOVIN,
                    getAdHolder().getMediatorData().getPlacementId(),
                    DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                    getAdHolder().getResource(),
                    getAdHolder().getListener()
            );
        }
    }

    @Override
    public void onPrepare() {
        // A blocked ad's mediator rules run with the current audio config.
        audioTracker.start(config.getAudioTrackConfig(), getAdHolder().getMediatorData());
    }

    public final void loadConfig() {
        // The cast assumes the registry stores an AppLovinInterstitialConfig under this SDK and
        // format; any other type throws ClassCastException.
        this.config = (AppLovinInterstitialConfig) AdSdkRegistry.getInstance().getAdapter(AdSdk.APPLOVIN, AdFormat.INTERSTITIAL);
    }
}
