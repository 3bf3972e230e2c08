/*
 * Wraps a Unity rewarded ad for monitoring. The constructor builds a feature manager from the
 * holder's event bus, scope and mediator data, with a volume-tracking player config. It then loads
 * the Unity rewarded config from the registry and initializes on the holder's view as
 * REWARDED_AD_HTML. bindAd creates the UnityAd handler and exposes it as adObject. On display the
 * adapter publishes activity and player-data events, attaches the current activity and tracks the
 * rewarded web view found in it. On load the mediation listener is told that validation happens on
 * display.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import kotlinx.coroutines.Dispatchers;

public class UnityRewardedAdapter extends AdNetworkWrapperBase {

    public UnityRewardedConfig adConfig;
    /** The Unity data holder createAdHandler builds. */
    public UnityAd adHandler;

    public UnityRewardedAdapter(@NonNull AdHolder adHolder) {
        // buildAdUnit must be static because it is evaluated as a super argument, before the
        // instance exists.
        super(adHolder, buildAdUnit(adHolder), false);
        // adConfig is assigned before initialize is called.
        loadAdConfig();
        initialize(adHolder.getAdView(), adHolder.getMediatorData(), AdDataSource.REWARDED_AD_HTML, null);
    }

    public static FeatureManager buildAdUnit(AdHolder adHolder) {
        return new FeatureManager(
                new AdDataParams(
                        adHolder.getEventBus(),
                        adHolder.getScope(),
                        AdSdk.UNITY,
                        AdUtils.listOf("com.unity3d.services.ads.adunit.AdUnitActivity"),
                        AdFormat.REWARDED,
                        adHolder.getMediatorData().getAdSdkOrigin(),
                        adHolder.getMediatorData().getPlacementId(),
                        createPlayerConfig(adHolder)
                )
        );
    }

    public static VideoPlayerListener createPlayerConfig(AdHolder adHolder) {
        // The player config is built with DataType.MRAID, the UNCACHEABLE reflection id, Main and
        // IO dispatchers, and the ad as config owner.
        return new UnityVideoVolumeTracker(
                new PlayerParams(
                        AdSdk.UNITY,
                        AdFormat.REWARDED,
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
    public void onAdDisplayed(Object loadedAd) {
        super.onAdDisplayed(loadedAd);
        Activity currentActivity = ActivityProvider.getCurrentActivity();

        getEventNotifier().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, currentActivity);
        getEventNotifier().publish(AdEvent.ON_AD_PLAYER_DATA_READY, currentActivity);
        // With no current activity, both events are still published with a null payload, but no
        // activity is attached and no web view is tracked.
        if (currentActivity != null) {
            adHandler.attachActivity(currentActivity);
            // The md value depends on adHandler's mediation SDK, so bindAd must have run before
            // display.
            WebView landingWebView = ReflectionHelper.find(
                    ReflectionId.UNITY_REWARDED_WEBVIEW,
                    WebView.class,
                    currentActivity,
                    adConfig.getWebViewConfig().getActualMd(adHandler.getMediationSdk(), AdFormat.REWARDED)
            );
            webViewTracker.track(landingWebView);
        }
    }

    public void createAdHandler(Object loadedAd, AdContainer adData) {
        adHandler = new UnityAd(
                loadedAd,
                getAdCallback(),
                adData,
                getEventNotifier()
        );
    }

    @Override
    public void onConfigChanged() {
        loadAdConfig();
        // Requires adHandler from bindAd; the config is reloaded first so the handler updates
        // against the new registry entry.
        adHandler.onConfigUpdated();
    }

    @Override
    public void onAdLoaded(Object adInstance) {
        super.onAdLoaded(adInstance);
        if (getAdParams().getMediationListener() != null) {
            // The reason AD_VALIDATED_ON_DISPLAY tells the mediation listener the ad is not
            // verified at load.
            getAdParams().getMediationListener().onAdNotVerified(
                    getAdParams().getAdContainer().getReferent(),
                    AdFormat.REWARDED,
                    AdSdk.UNITY,
                    getAdParams().getAdContainer().getPlacementId(),
                    DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                    getAdParams().getCreativeId(),
                    getAdParams().getLandingUrl()
            );
        }
    }

    public final void loadAdConfig() {
        // The cast requires the registry to hold a UnityRewardedConfig for UNITY and REWARDED; any
        // other type throws ClassCastException.
        adConfig = (UnityRewardedConfig) AdSdkRegistry.getInstance().getConfig(AdSdk.UNITY, AdFormat.REWARDED);
    }


    @Override
    public void bindAd(Object adView, AdContainer ad) {
        createAdHandler(adView, ad);
        // adObject becomes the UnityAd handler rather than the raw ad view passed in.
        adObject = adHandler;
    }
}
