/*
 * Watches an AppLovin interstitial whose creative is a VAST video. The constructor reads the
 * interstitial config before binding a data holder tagged INTERSTITIAL_VAST, and onPrepare starts
 * tracking the audio track. When the ad is displayed and an AppLovin fullscreen activity is on
 * top, the activity comes from ActivityProvider or, failing that, is found by reflection in the ad
 * view. onActivityShown then publishes the activity and its player view and starts a WebView
 * search from it, whose result goes to adData.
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
import java.util.Objects;

import kotlinx.coroutines.Dispatchers;

public class AppLovinVastInterstitialAd extends AdNetworkWrapperBase {

    /**
     * Interstitial config from AdSdkRegistry; its player, WebView, activity and audio-track
     * entries steer the searches, so initMediator must run before any of them.
     */
    public AppLovinInterstitialConfig mediator;
    public final AudioTracker playerHelper;
    /** The data holder of the loaded ad, also the handler's adObject. */
    public ApplovinRewardedAd adapter;
    /** Takes the WebView of the creative. */
    public final JsWrapperFlow adData = getJsWrapperFlow();

    public AppLovinVastInterstitialAd(@NonNull AdHolder holder) {
        super(holder,buildRequest(holder));
        // Audio tracker built for the SDK that mediated this ad; onPrepare starts it.
        this.playerHelper = new AudioTracker(holder.getMediatorData().getAdSdkOrigin());
        initMediator();
        bindAdWithType(holder.getAdView(), holder.getMediatorData(), AdDataSource.INTERSTITIAL_VAST, null);
    }

    public static FeatureManager buildRequest(AdHolder holder) {
        return new FeatureManager(new AdDataParams(
                holder.getEventBus(),
                holder.getScope(),
                AdSdk.APPLOVIN,
                getFullscreenActivities(),
                AdFormat.INTERSTITIAL,
                holder.getMediatorData().getAdSdkOrigin(),
                holder.getMediatorData().getPlacementId(),
                buildVastConfig(holder)
        ));
    }

    /**
     * Always an AudioTrackMuter with the VAST audio-track reflection id, with no version check.
     */
    public static VideoPlayerListener buildVastConfig(AdHolder holder) {
        return new AudioTrackMuter(
                new PlayerParams(
                        AdSdk.APPLOVIN,
                        AdFormat.INTERSTITIAL,
                        DataType.VAST,
                        holder.getScope(),
                        ReflectionId.APPLOVIN_INTERSTITIAL_VAST_AUDIO_TRACK,
                        Dispatchers.getMain(),
                        Dispatchers.getIO(),
                        ReflectionId.APPLOVIN_INTERSTITIAL_VAST_AUDIO_TRACK.toString(),
                        PlayerConfigOwner.AD,
                        null
                )
        );
    }

    public static List<String> getFullscreenActivities() {
        ArrayList<String> classes = new ArrayList<>();
        classes.add("com.applovin.adview.AppLovinFullscreenActivity");
        classes.add("com.applovin.adview.AppLovinFullscreenThemedActivity");
        return classes;
    }

    public final void onActivityShown(Activity activity) {
        // ON_AD_ACTIVITY_DISPLAYED goes out even for a null activity, which then ends the call.
        getEventDispatcher().dispatch(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity);
        if (activity == null) return;

        // Only AppLovin's fullscreen activity is handed to the data holder; any other activity
        // still serves as the root of the view and WebView searches.
        if (activity instanceof AppLovinFullscreenActivity) {
            adapter.setActivity(activity);
        }
        // Searches for the player view by the VAST player config's package keys; the event is
        // published only when a view is found.
        View videoContainerView = ViewFinder.findView(activity, mediator.getPlayerConfig(DataType.VAST).getPlayerViewPackageKeys().toArray(new String[0]));

        if (videoContainerView != null) {
            getEventDispatcher().dispatch(AdEvent.ON_AD_PLAYER_DATA_READY, videoContainerView);
        }

        // No callback is given, so the WebView found reaches only adData, the tracker passed here.
        getEventRegistry().startExtraction(new JsCallRequest(
                getHolder().getScope(),
                ReflectionId.APPLOVIN_INTERSTITIAL_VAST_WEBVIEW,
                activity,
                mediator.getWebViewConfig().getVastMD(),
                adData,
                AppLovinVastInterstitialAd.class,
                "onAdDisplayed",
                null
        ));
    }

    @Override
    public void onAdDisplayed(@Nullable Object adView) {
        super.onAdDisplayed(adView);
        // Stops after the base call unless one of the two AppLovin fullscreen activities is on
        // top.
        if (!isAdActivityOnTop(getFullscreenActivities())) return;

        Activity activity = ActivityProvider.getCurrentActivity();
        if (activity == null) {
            // With no current activity, reflection looks inside the ad view for an Activity,
            // guided by the config's VAST activity metadata, and passes it to onActivityShown.
            ReflectionHelper.find(
                    ReflectionId.APPLOVIN_INTERSTITIAL_VAST_ACTIVITY, Activity.class,
                    adView, mediator.getActivityConfig().getVastMD(), this::onActivityShown
            );
        } else {
            onActivityShown(activity);
        }
    }

    @Override
    public void bindAd(Object adView, AdContainer container) {
        // requireNonNull throws NullPointerException when the holder has no display handler, and
        // the cast needs that handler to be an AppLovinDisplayHandler; adObject is set to the same
        // holder.
        adapter = new ApplovinRewardedAd(
                adView,
                getPackageNames(),
                container,
                AdDataSource.INTERSTITIAL_VAST,
                (AppLovinDisplayHandler) Objects.requireNonNull(getHolder().getDisplayHandler()),
                getEventDispatcher()
        );
        adObject = adapter;
    }

    public void refresh() {
        // Asks the data holder to refresh its config, so bindAd must have run first.
        adapter.refreshConfig();
    }

    @Override
    public void onPrepare() {
        // Tracks the audio track with the config's audio-track entry and this ad's mediator data.
        playerHelper.track(
                mediator.getAudioTrackConfig(),
                getHolder().getMediatorData()
        );
    }

    public final void initMediator() {
        // The registry entry must be an AppLovinInterstitialConfig, or the cast throws
        // ClassCastException.
        mediator = (AppLovinInterstitialConfig) AdSdkRegistry.getInstance().getAdapter(AdSdk.APPLOVIN, AdFormat.INTERSTITIAL);
    }
}
