/*
 * Wraps a Unity MRAID interstitial for the base wrapper. The constructor builds the ad unit and
 * its Unity video volume tracker, loads the Unity interstitial config from the registry, then
 * initializes with the ad view and mediator data. bindAd builds the UnityAdAdapter handler and
 * makes it the ad object. onAdDisplayed and onConfigChanged call that handler, so bindAd must run
 * before them. onAdLoaded tracks the current Unity app's root WebView.
 */
package p.haeg.adnetwork;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.unity3d.services.core.webview.WebView;
import com.unity3d.services.core.webview.WebViewApp;
import kotlinx.coroutines.Dispatchers;

public class UnityMraidInterstitialAdapter extends AdNetworkWrapperBase {

    public UnityInterstitialConfig adConfig;
    /** The Unity data holder createAdHandler builds. */
    public UnityAdAdapter adHandler;

    public UnityMraidInterstitialAdapter(@NonNull AdHolder adHolder) {
        // buildAdUnit is static because it runs as an argument to super, before any instance state
        // exists.
        super(adHolder, buildAdUnit(adHolder), false);
        loadAdConfig();
        initialize(adHolder.getAdView(), adHolder.getMediatorData(), null, null);
    }

    /**
     * Names AdUnitActivity as the activity the ad shows in, and takes the event bus, scope,
     * mediator origin and placement id from the holder.
     */
    public static FeatureManager buildAdUnit(AdHolder adHolder) {
        return new FeatureManager(
                new AdDataParams(
                        adHolder.getEventBus(),
                        adHolder.getScope(),
                        AdSdk.UNITY,
                        AdUtils.listOf("com.unity3d.services.ads.adunit.AdUnitActivity"),
                        AdFormat.INTERSTITIAL,
                        adHolder.getMediatorData().getAdSdkOrigin(),
                        adHolder.getMediatorData().getPlacementId(),
                        createPlayerConfig(adHolder)
                )
        );
    }

    /**
     * The tracker is fixed to Unity interstitials with MRAID data, an uncacheable reflection id,
     * and the main and IO dispatchers.
     */
    public static VideoPlayerListener createPlayerConfig(AdHolder adHolder) {
        return new UnityVideoVolumeTracker(
                new PlayerParams(
                        AdSdk.UNITY,
                        AdFormat.INTERSTITIAL,
                        DataType.MRAID,
                        adHolder.getScope(),
                        ReflectionId.UNCACHEABLE,
                        Dispatchers.getMain(),
                        Dispatchers.getIO(),
                        null,
                        PlayerConfigOwner.AD, null
                )
        );
    }

    @Override
    public void onAdDisplayed(Object adInstance) {
        super.onAdDisplayed(adInstance);
        // Both events are published even when no activity is current; only the handler's attach is
        // skipped then.
        Activity currentActivity = ActivityProvider.getCurrentActivity();
        getEventNotifier().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, currentActivity);
        getEventNotifier().publish(AdEvent.ON_AD_PLAYER_DATA_READY, currentActivity);
        if (currentActivity != null) {
            adHandler.attachActivity(currentActivity);
        }
    }

    public void createAdHandler(Object loadedAd, AdContainer adData) {
        // The cast throws if the ad info's adapter is not UnityAdData.
        adHandler = new UnityAdAdapter(loadedAd, getAdCallback(), adData, (UnityAdData) getAdInfo().getAdAdapter(), getEventNotifier());
    }

    @Override
    public void onConfigChanged() {
        // The config is reloaded first, then the handler, which is null until bindAd runs, is told
        // of the update.
        loadAdConfig();
        adHandler.onConfigUpdated();
    }

    @Override
    public void onAdLoaded(Object adInstance) {
        super.onAdLoaded(adInstance);
        WebView rootWebView = WebViewApp.getCurrentApp().getWebView();
        webViewTracker.track(rootWebView);
    }

    public final void loadAdConfig() {
        adConfig = (UnityInterstitialConfig) AdSdkRegistry.getInstance().getConfig(AdSdk.UNITY, AdFormat.INTERSTITIAL);
    }

    @Override
    public void bindAd(Object adView, AdContainer ad) {
        createAdHandler(adView, ad);
        adObject = adHandler;
    }
}
