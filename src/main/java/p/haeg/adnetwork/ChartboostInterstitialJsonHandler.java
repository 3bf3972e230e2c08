/*
 * Adapts a Chartboost interstitial into the mediated-adapter flow. The constructor builds a
 * FeatureManager request, with a player listener for the interstitial media player, before the
 * superclass is set up. It then fetches the registry's ChartboostInterstitial config and
 * initializes the ad. Load and show callbacks post player data when a SurfaceView is found and
 * send JS call requests that carry a value from that config. Ad data and JSON come from the ad
 * response's adapter, which initWrapper expects to be a ChartboostAdTracker.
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

/**
 * A wrapper for managing Chartboost interstitial ads.
 * This class adapts Chartboost ad objects into a consistent service
 * interface used by the service manager.
 */
public class ChartboostInterstitialJsonHandler extends AdNetworkWrapperBase {

    /**
     * Constructs a new ChartboostInterstitialJsonHandler instance.
     *
     * @param holder the ad holder containing ad data, view, and mediator metadata
     */
    public ChartboostInterstitialJsonHandler(@NonNull AdHolder holder) {
        // buildRequest is static because it must run before the superclass constructor, when no
        // instance members can be used yet.
        super(holder, buildRequest(holder));
        // Fills interstitial before initAd, so reportEvent can read its config from any later
        // callback.
        loadInterstitial();
        initAd(holder.getAdView(), holder.getMediatorData(), null);
    }

    public static FeatureManager buildRequest(AdHolder adHolder) {
        // The request names Chartboost's impression activity class, resolved by name, as the
        // activity to watch.
        return new FeatureManager(new AdDataParams(adHolder.getEventBus(), adHolder.getScope(), AdSdk.CHARTBOOST,
                AdUtils.listOf("com.chartboost.sdk.view.CBImpressionActivity"),
                AdFormat.INTERSTITIAL,
                adHolder.getMediatorData().getAdSdkOrigin(),
                adHolder.getMediatorData().getPlacementId(),
                buildPlayerConfig(adHolder)
        ));
    }

    public static VideoPlayerListener buildPlayerConfig(AdHolder adHolder) {
        // Built with the default player and volume key lists, and owned by the ad as the player
        // config owner.
        return new ExoPlayerVolumeAdapter(new PlayerParams(
                AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL, DataType.JSON,
                adHolder.getScope(),
                ReflectionId.CHARTBOOST_INTERSTITIAL_MEDIA_PLAYER,
                Dispatchers.getDefault(), Dispatchers.getIO(), null, PlayerConfigOwner.AD, null
        ));
    }

    /**
     * Creates the internal interstitial ad wrapper and assigns it to adWrapper.
     *
     * @param adView      the native Chartboost ad view
     * @param mediaHolder the holder containing metadata and extracted ad data
     */
    @Override
    public void bindAd(Object adView, AdContainer mediaHolder) {
        initWrapper(adView, mediaHolder);
        this.adObject = adWrapper;
    }

    public void initWrapper(Object adView, AdContainer mediaHolder) {
        // Casts the response's adapter to RewardedAdConfig, so the ad response must carry one
        // by this point.
        this.adWrapper = new ChartboostAdContainer(adView,
                getDataSource(),
                mediaHolder,
                AdDataSource.INTERSTITIAL_AD_JSON,
                (RewardedAdConfig) getAdResponse().getAdAdapter(),
                getEventBus());
    }

    /**
     * Extracts the data payload from the ad adapter.
     *
     * @param referent the raw ad object
     * @param value    unused optional value parameter
     * @return the extracted data object, or null if not available
     */
    @Nullable
    public Object extractData(@Nullable Object referent, @Nullable String value) {
        // Payload comes from the response's adapter, not from referent.
        AdAdapter data = getAdResponse().getAdAdapter();
        if (data != null) {
            return data.getData();
        }
        return null;
    }

    /**
     * Returns null; no markup is extracted for Chartboost.
     *
     * @param referent the raw ad object
     * @return always null
     */
    @Nullable
    public Object extractMarkup(@Nullable Object referent) {
        return null;
    }

    /**
     * Handles the ad shown event: posts player data when a SurfaceView is found
     * and reports the display event.
     *
     * @param ad the raw ad object that was shown
     */
    @Override
    public void onAdDisplayed(@Nullable Object ad) {
        super.onAdDisplayed(ad);
        // Searches the current activity for a SurfaceView. The player-data event is posted only
        // when one is found, but the display event is always reported.
        View view = ViewFinder.findViewByClassNames(ActivityProvider.getCurrentActivity(), new String[]{"android.view.SurfaceView"});
        if (view != null) {
            getEventBus().post(AdEvent.ON_AD_PLAYER_DATA_READY, view);
        }
        reportEvent(ad, "onAdDisplayed");
    }

    /**
     * Reports the load event.
     *
     * @param ad the raw ad object
     */
    @Override
    public void onAdLoaded(@Nullable Object ad) {
        super.onAdLoaded(ad);
        reportEvent(ad, "onAdLoaded");
    }

    /**
     * Submits a JS call request for the given event.
     *
     * @param ad        the raw ad object
     * @param eventType the name of the event to report
     */
    public final void reportEvent(Object ad, String eventType) {
        // The MD value is read from the interstitial config loaded in the constructor, so
        // interstitial must be non-null here.
        getJsCaller().submit(new JsCallRequest(getAdResponse().getScope(),
                ReflectionId.CHARTBOOST_INTERSTITIAL_JSON_WEBVIEW, ad, interstitial.getWebViewConfig().getJsonMD().intValue(),
                adContext, ChartboostInterstitialJsonHandler.class, eventType, null));
    }


    @Nullable
    public JSONObject extractJson(@NonNull Object referent) {
        // Reads through adWrapper, which initWrapper sets.
        AdAdapter adapter = adWrapper.getAdAdapter();
        if (adapter == null) {
            return null;
        }
        Object data = adapter.getData();
        if (data != null) {
            // The data is cast directly, so the adapter's data must be a JSONObject or the cast
            // throws.
            return (JSONObject) data;
        }
        return null;
    }

    public ChartboostInterstitial interstitial;

    /** The data holder, as bindAd makes it. */
    public ChartboostAdContainer adWrapper;

    private final JsWrapperFlow adContext = getJsWrapperFlow();

    /**
     * Retrieves the Chartboost mediator config for interstitial ads.
     */
    public final void loadInterstitial() {
        // The registry creates and caches a ChartboostInterstitial for CHARTBOOST/INTERSTITIAL, so
        // this cast matches the object it returns.
        interstitial = (ChartboostInterstitial) AdSdkRegistry.getInstance().getAdapter(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL);
    }
}
