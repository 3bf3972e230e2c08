/*
 * Hooks a rewarded video ad into the monitoring pipeline. Construction builds a feature manager
 * with a player listener for VAST media, looks up the network's rewarded config and initializes
 * from the mediator data. bindAd wraps the ad object in a container that becomes the tracked ad
 * object. On display, the code posts display events, forwards any SurfaceView found as player
 * data, resolves the container's id from the activity, and asks a JS executor to call into the
 * VAST web view.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import kotlinx.coroutines.Dispatchers;

public class ChartboostRewardedAd extends AdNetworkWrapperBase {
    public ChartboostRewardedConfig vastAd;

    /** The data holder, as bindAd makes it. */
    private ChartboostAdContainer adContainer;

    /**
     * Built at field initialization, before the constructor body runs loadVastAd, and reused for
     * every display call.
     */
    private final JsWrapperFlow callbackHandler = getJsWrapperFlow();

    public ChartboostRewardedAd(@NonNull AdHolder adParams) {
        super(adParams, createAdParams(adParams));

        // Must come before any display, since trackDisplay reads the web view config of vastAd.
        loadVastAd();

        initialize(null, adParams.getMediatorData(), null);
    }

    public static FeatureManager createAdParams(AdHolder adHolder) {

        return new FeatureManager(new AdDataParams(adHolder.getEventBus(), adHolder.getScope(),
                AdSdk.CHARTBOOST,
                AdUtils.listOf("com.chartboost.sdk.view.CBImpressionActivity"),
                AdFormat.REWARDED,
                adHolder.getMediatorData().getAdSdkOrigin(),
                adHolder.getMediatorData().getPlacementId(),
                createPlayerConfig(adHolder))
        );
    }

    public static VideoPlayerListener createPlayerConfig(AdHolder adHolder) {
        return new ExoPlayerVolumeAdapter(new PlayerParams(AdSdk.CHARTBOOST,
                AdFormat.REWARDED,
                DataType.VAST,
                adHolder.getScope(),
                ReflectionId.CHARTBOOST_REWARDED_MEDIA_PLAYER,
                Dispatchers.getMain(),
                Dispatchers.getIO(),
                null,
                PlayerConfigOwner.AD,
                null)
        );
    }

    @Override
    public void bindAd(Object adObject, AdContainer adUnit) {
        initAd(adObject, adUnit);
        // adObject is replaced with the new container, so each bind drops the previous one.
        this.adObject = adContainer;
    }

    public void initAd(Object adObject, AdContainer adUnit) {
        // The cast requires the holder's loader to be a RewardedAdConfig; any other type throws
        // ClassCastException here.
        adContainer = new ChartboostAdContainer(adObject, getPackageNames(), adUnit, AdDataSource.REWARDED_AD_VAST, (RewardedAdConfig) getHolder().getLoader(), getEventBus());
    }

    @Override
    public void onAdDisplayed(@Nullable Object maybeActivity) {
        handleAdView(getHolder().getMediatorData().getReferent());
        getEventBus().post(AdEvent.ON_AD_DISPLAYED, maybeActivity);
        // Falls back to the current activity when the argument is not an Activity, for example
        // when it is null.
        Activity activity = maybeActivity instanceof Activity ? (Activity) maybeActivity : ActivityProvider.getCurrentActivity();
        getEventBus().post(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity);
        sendPlayerView(activity);
        // The activity-displayed event is posted even when no activity was found. Only the id
        // lookup and the JS tracking need a real one.
        if (activity == null)
            return;
        adContainer.getId(activity);
        trackDisplay(activity);
    }

    public final void sendPlayerView(Activity activity) {
        // Looks for a SurfaceView in the activity. When none is found, no player event is posted.
        View videoView = ViewFinder.findViewByClassNames(activity, new String[]{"android.view.SurfaceView"});
        if (videoView != null) {
            getEventBus().post(AdEvent.ON_AD_PLAYER_DATA_READY, videoView);
        }
    }

    public final void loadVastAd() {
        vastAd = (ChartboostRewardedConfig) AdSdkRegistry.getInstance().getAdapter(AdSdk.CHARTBOOST, AdFormat.REWARDED);
    }

    public final void trackDisplay(Activity activity) {
        // md comes from the web view config of the rewarded adapter looked up at construction.
        int md = vastAd.getWebViewConfig().getVastMD();
        JsCallRequest controllerJsCallRequest = new JsCallRequest(getHolder().getScope(),
                ReflectionId.CHARTBOOST_REWARDED_VAST_WEBVIEW,
                activity,
                md,
                callbackHandler,
                ChartboostRewardedAd.class,
                "onAdDisplayed",
                null);
        getJsCallExecutor().execute(controllerJsCallRequest);
    }

}
