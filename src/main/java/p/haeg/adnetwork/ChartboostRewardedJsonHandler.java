/*
 * Monitors mediated Chartboost rewarded ads. The constructor builds a FeatureManager with a
 * volume-aware ExoPlayer adapter, loads the Chartboost rewarded config and wraps the ad in a
 * ChartboostAdInstance backed by the container's loader. Ad data is gathered by script requests
 * run in the ad's WebView through notifyAdEvent, on load and on display. onAdDisplayed also posts
 * the player's SurfaceView to the foreground listener.
 */
package p.haeg.adnetwork;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import kotlinx.coroutines.Dispatchers;

import org.json.JSONObject;

public class ChartboostRewardedJsonHandler extends AdNetworkWrapperBase {

    public ChartboostRewardedConfig adConfig;

    /** The data holder, as bindAd makes it. */
    private ChartboostAdContainer adInstance;

    private final JsWrapperFlow adNetworkConfig = getJsWrapperFlow();


    public ChartboostRewardedJsonHandler(@NonNull AdHolder adHolder) {
        super(adHolder, createParams(adHolder));
        // Must run before anything reaches notifyAdEvent, which uses adConfig without a null
        // check.
        initAdConfig();
        setupAdInstance(adHolder.getAdView(), adHolder.getMediatorData(), null);
    }


    /**
     * Static because it is evaluated inside the super(...) call.
     */
    public static FeatureManager createParams(AdHolder adHolder) {
        return new FeatureManager(new AdDataParams(adHolder.getEventBus(), adHolder.getScope(), AdSdk.CHARTBOOST, AdUtils.listOf("com.chartboost.sdk.view.CBImpressionActivity"), AdFormat.REWARDED, adHolder.getMediatorData().getAdSdkOrigin(), adHolder.getMediatorData().getPlacementId(), buildPlayerConfig(adHolder)));
    }

    public static VideoPlayerListener buildPlayerConfig(AdHolder adHolder) {
        // Only the reflection id identifies this player; no tracker string id is passed.
        return new ExoPlayerVolumeAdapter(new PlayerParams(AdSdk.CHARTBOOST, AdFormat.REWARDED, DataType.JSON, adHolder.getScope(), ReflectionId.CHARTBOOST_REWARDED_MEDIA_PLAYER, Dispatchers.getDefault(), Dispatchers.getIO(), null, PlayerConfigOwner.AD, null));
    }

    @Nullable
    public Object injectJs(@Nullable Object adRetriever, @Nullable String placement) {
        // Both arguments are ignored; the result is the loader's data, or null when there is no
        // loader.
        AdAdapter adAdapter = this.getAdContainer().getLoader();
        return adAdapter != null ? adAdapter.getData() : null;
    }


    @Override
    public void onAdDisplayed(@Nullable Object adRetriever) {
        super.onAdDisplayed(adRetriever);
        // Searches the current activity's views for a SurfaceView; nothing is posted when none is
        // found.
        View surfaceView = ViewFinder.find(ActivityProvider.getCurrentActivity(), new String[]{"android.view.SurfaceView"});
        if (surfaceView != null) {
            getEventBus().post(AdEvent.ON_AD_PLAYER_DATA_READY, surfaceView);
        }
    }

    @Override
    public void bindAd(Object adDisplayed, AdContainer adContainer) {
        createAdInstance(adDisplayed, adContainer);
        adObject = adInstance;
    }

    public void createAdInstance(Object adDisplayed, AdContainer adContainer) {
        // The loader is cast to RewardedAdConfig, so the container must supply that type here.
        adInstance = new ChartboostAdContainer(adDisplayed, getPackageNames(), adContainer, AdDataSource.REWARDED_AD_JSON, (RewardedAdConfig) this.getAdContainer().getLoader(), getEventBus());
    }

    public final void notifyAdEvent(Object adRetriever, String methodFun) {
        // Queues a JsCallRequest that finds the WebView in adRetriever through the config's JSON
        // md. It passes this class and methodFun by name, so those strings must match the methods
        // they refer to.
        getJsExecutor().execute(new JsCallRequest(this.getAdContainer().getScope(), ReflectionId.CHARTBOOST_REWARDED_JSON_WEBVIEW, adRetriever, adConfig.getWebViewConfig().getJsonMD().intValue(), adNetworkConfig, ChartboostRewardedJsonHandler.class, methodFun, null));
    }

    @Nullable
    public JSONObject getJsonData(@NonNull Object adView) {
        AdAdapter adAdapter = adInstance.getAdapter();
        // A null adapter and null data both give null.
        Object data = adAdapter != null ? adAdapter.getData() : null;
        return data != null ? (JSONObject) data : null;
    }

    @Nullable
    public Object getAdData(@Nullable Object adRetriever) {
        // Its only effect is starting the script request; the return value is always null.
        notifyAdEvent(adRetriever, "onAdDisplayedExcludeData");
        return null;
    }

    @Override
    public void onAdLoaded(@Nullable Object adRetriever) {
        // super runs first, so the base class handles the load before the script request is
        // queued.
        super.onAdLoaded(adRetriever);
        notifyAdEvent(adRetriever, "onAdLoaded");
    }

    public final void initAdConfig() {
        this.adConfig = (ChartboostRewardedConfig) AdSdkRegistry.getInstance().getConfig(AdSdk.CHARTBOOST, AdFormat.REWARDED);
    }

}
