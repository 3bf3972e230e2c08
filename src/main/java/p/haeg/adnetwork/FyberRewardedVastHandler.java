/*
 * Watches a DT Exchange rewarded video ad. The constructor fetches the rewarded config before
 * initialize, and bindAd wraps the ad in a FyberAdContainer whose data holder is the params' ad
 * adapter. On load, reflection searches the ad for its WebView at the config's VAST depth and
 * attaches the JS wrapper flow to it. On display, only DT Exchange's fullscreen activity is
 * handled: the container gets the activity, the player view is looked up, and two more events are
 * published. onAdLoaded needs adConfig set, and onAdDisplayed needs bindAd to have set adHandler.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity;

import kotlinx.coroutines.Dispatchers;

/**
 * Fyber rewarded wrapper with a VAST audio-track player config. It builds its feature manager
 * inline and initializes with a VastContentEnricher.
 */
public class FyberRewardedVastHandler extends AdNetworkWrapperBase {

    public FyberRewardedConfig adConfig;

    /** The data holder, as bindAd makes it. */
    private FyberAdContainer adHandler;

    public FyberRewardedVastHandler(@NonNull AdHolder adHolder) {
        super(adHolder, new FeatureManager(
                new AdDataParams(
                        adHolder.getEventBus(),
                        adHolder.getScope(),
                        AdSdk.FYBER,
                        AdUtils.listOf("com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity"),
                        AdFormat.REWARDED,
                        adHolder.getMediatorData().getAdSdkOrigin(),
                        adHolder.getMediatorData().getPlacementId(),
                        new AudioTrackMuter(
                                new PlayerParams(
                                        AdSdk.FYBER,
                                        AdFormat.REWARDED,
                                        DataType.VAST,
                                        adHolder.getScope(),
                                        ReflectionId.FYBER_REWARDED_VAST_AUDIO_TRACK,
                                        Dispatchers.getMain(),
                                        Dispatchers.getDefault(),
                                        ReflectionId.FYBER_REWARDED_VAST_AUDIO_TRACK.toString(),
                                        PlayerConfigOwner.AD, null
                                ))
                )));
        // Loaded before initialize so adConfig is already set when the load and display callbacks
        // dereference it.
        loadAdConfig();
        initialize(adHolder.getAdView(), adHolder.getMediatorData(), new VastContentEnricher());
    }

    @Override
    public void onAdDisplayed(@Nullable Object loadedAd) {
        // ON_AD_DISPLAYED is published here instead of calling super.onAdDisplayed.
        getEventNotifier().publish(AdEvent.ON_AD_DISPLAYED, loadedAd);
        // The class check runs first, so the instanceof below, which needs the Fyber activity
        // class loaded, only runs when that class exists.
        if (ClassChecker.isClassAvailable("com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity")) {
            Activity currentActivity = ActivityProvider.getCurrentActivity();
            // Any other current activity, or none, means no further events for this display.
            if (currentActivity instanceof InneractiveFullscreenAdActivity) {
                adHandler.attachActivity(currentActivity);
                // The VAST player config's package keys become the entry points that ViewFinder
                // looks for in the activity's views.
                String[] entryArray = adConfig.getPlayerConfig(DataType.VAST).getPlayerViewPackageKeys().toArray(new String[0]);
                View playerViewEntryPoint = ViewFinder.findView(currentActivity, entryArray);
                // Published even when no view matched, so subscribers may receive null.
                getEventNotifier().publish(AdEvent.ON_AD_PLAYER_DATA_READY, playerViewEntryPoint);
                // Sent after the player-data event, so subscribers see the player view before the
                // activity.
                getEventNotifier().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, currentActivity);
            }
        }
    }

    @Override
    public void bindAd(Object loadedAd, AdContainer adData) {
        createAdHandler(loadedAd, adData);
        // adObject and adHandler hold the same container; onAdDisplayed reaches it through
        // adHandler.
        adObject = adHandler;
    }

    public void createAdHandler(Object loadedAd, AdContainer adData) {
        // The container's activity list is getAdCallback()'s value; the params' ad adapter is cast
        // to NativeAdHandler, so any other adapter type throws ClassCastException here.
        adHandler = new FyberAdContainer(
                loadedAd,
                getAdCallback(),
                adData,
                (NativeAdHandler) getAdParams().getAdAdapter(),
                getEventNotifier()
        );
    }

    @Override
    public void onAdLoaded(@Nullable Object adInstance) {
        // Base load handling runs first, then the WebView search on the loaded ad itself.
        super.onAdLoaded(adInstance);
        // The WebView lookup reports through a callback, and trackWebView ignores a null result.
        ReflectionHelper.findWithCallback(
                ReflectionId.FYBER_REWARDED_VAST_WEBVIEW,
                WebView.class,
                adInstance,
                adConfig.getWebViewConfig().getVastMD(),
                this::trackWebView
        );
    }

    private void trackWebView(WebView currentWebView) {
        if (currentWebView != null) {
            getJsWrapperFlow().attach(currentWebView);
        }
    }

    public final void loadAdConfig() {
        // The registry's Fyber rewarded adapter is cast to FyberRewardedConfig; another type
        // throws ClassCastException.
        adConfig = (FyberRewardedConfig) AdSdkRegistry.getInstance().getAdapter(AdSdk.FYBER, AdFormat.REWARDED);
    }

}
