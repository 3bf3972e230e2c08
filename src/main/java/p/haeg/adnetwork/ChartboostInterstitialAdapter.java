/*
 * Follows a Chartboost interstitial shown in CBImpressionActivity. The constructor builds a
 * feature spec with a VAST ExoPlayer volume listener, loads the interstitial config and sets up
 * the ad. On display it resolves the activity, posts a player-ready event when a SurfaceView is
 * found, hands the activity to the data holder and submits a WebView JS call request. On load it
 * submits the same request with the loaded referent. bindAd must run before onAdDisplayed, which
 * uses the holder without a null check.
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

public class ChartboostInterstitialAdapter extends AdNetworkWrapperBase {

    /**
     * Set once by initConfig; trackEvent reads its VAST WebView metadata.
     */
    public ChartboostInterstitial chartboostConfig;

    /** The data holder, as bindAd makes it. */
    private ChartboostAdContainer adAdapter;

    private final JsWrapperFlow jsCallListener = getJsWrapperFlow();

    public ChartboostInterstitialAdapter(@NonNull AdHolder holder) {
        super(holder, createAdSpec(holder));
        // initConfig runs before setup because trackEvent reads chartboostConfig.
        initConfig();
        setup(holder.getAdView(), holder.getMediatorData(), null);
    }

    public static FeatureManager createAdSpec(AdHolder holder) {
        return new FeatureManager(
                new AdDataParams(
                        holder.getEventBus(),
                        holder.getScope(),
                        AdSdk.CHARTBOOST,
                        AdUtils.listOf("com.chartboost.sdk.view.CBImpressionActivity"),
                        AdFormat.INTERSTITIAL,
                        holder.getMediatorData().getAdSdkOrigin(),
                        holder.getMediatorData().getPlacementId(),
                        createVastConfig(holder)
                )
        );
    }

    public static VideoPlayerListener createVastConfig(AdHolder holder) {
        return new ExoPlayerVolumeAdapter(new PlayerParams(
                AdSdk.CHARTBOOST,
                AdFormat.INTERSTITIAL, DataType.VAST,
                holder.getScope(),
                ReflectionId.CHARTBOOST_INTERSTITIAL_MEDIA_PLAYER,
                Dispatchers.getMain(),
                Dispatchers.getIO(),
                null,
                PlayerConfigOwner.AD,
                null
        ));
    }

    @Override
    public void onAdDisplayed(@Nullable Object referent) {
        // attachAdView gets the mediator's referent, while the events carry the referent passed
        // in.
        attachAdView(getHolder().getMediatorData().getReferent());
        getEventBus().post(AdEvent.ON_AD_DISPLAYED, referent);

        Activity ar;
        // An Activity referent is used directly; anything else falls back to the top activity,
        // which may be null and is passed on unchanged.
        if (referent instanceof Activity) {
            ar = (Activity) referent;
        } else {
            ar = ActivityProvider.getTopActivity();
        }
        onActivityReady(ar);
        getEventBus().post(AdEvent.ON_AD_ACTIVITY_DISPLAYED, ar);
        adAdapter.onActivity(ar);
        trackEvent(ar, "onAdDisplayed");
    }

    public final void onActivityReady(Activity ar) {
        // Only the plain SurfaceView class name is searched; when none is found, no player event
        // is posted.
        View videoPlayerView = ViewFinder.findViewByClass(ar, new String[]{"android.view.SurfaceView"});
        if (videoPlayerView != null) {
            getEventBus().post(AdEvent.ON_AD_PLAYER_DATA_READY, videoPlayerView);
        }
    }

    @Override
    public void bindAd(Object adObject, AdContainer adContainer) {
        initAdapter(adObject, adContainer);
        // adObject is replaced by the data holder that initAdapter just built.
        this.adObject = adAdapter;
    }

    public void initAdapter(Object adObject, AdContainer adContainer) {
        // The holder's ad adapter must be a RewardedAdConfig or the cast throws; the data source
        // is always interstitial VAST.
        adAdapter = new ChartboostAdContainer(adObject, getActivityNames(), adContainer, AdDataSource.INTERSTITIAL_VAST, (RewardedAdConfig) getHolder().getAdAdapter(), getEventBus());
    }

    public final void trackEvent(Object referent, String functionName) {
        // Load and display send the same request and differ only in functionName, such as
        // "onAdLoaded" versus "onAdDisplayed".
        getJsCallExecutor().submit(new JsCallRequest(
                getHolder().getScope(),
                ReflectionId.CHARTBOOST_INTERSTITIAL_VAST_WEBVIEW,
                referent,
                chartboostConfig.getWebViewConfig().getVastMD(),
                jsCallListener,
                ChartboostInterstitialAdapter.class,
                functionName,
                null
        ));
    }

    @Override
    public void onAdLoaded(@Nullable Object referent) {
        // The base handling finishes before the JS call is submitted.
        super.onAdLoaded(referent);
        trackEvent(referent, "onAdLoaded");
    }

    public final void initConfig() {
        // The registry entry must be a ChartboostInterstitial, or the cast throws.
        this.chartboostConfig = (ChartboostInterstitial) AdSdkRegistry.getInstance().getConfig(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL);
    }
}
