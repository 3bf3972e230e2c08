/*
 * Tracks a Chartboost rewarded ad by running JavaScript calls on the ad's web view when it loads
 * and when it is displayed. On display it also finds the CBImpressionActivity and posts it, and
 * its SurfaceView, to the event bus for player tracking. The constructor passes player data built
 * statically to the base class, reads rewardedConfig from AdSdkRegistry, then binds the ad view.
 * bindAd replaces adObject with a ChartboostAdContainer. dispatchWebViewEvent and
 * tryShowInActivity read rewardedConfig, and the display paths use dataHolder, so both must be set
 * before any load or display callback.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.chartboost.sdk.view.CBImpressionActivity;

import kotlin.Unit;
import kotlinx.coroutines.Dispatchers;

public class ChartboostRewardedController extends AdNetworkWrapperBase {

    /**
     * Cast from the registry's Chartboost rewarded adapter; onRetry reloads it.
     */
    public ChartboostRewardedConfig rewardedConfig;

    /** The data holder, as bindAd makes it. */
    private ChartboostAdContainer dataHolder;

    /**
     * One flow instance passed with every JsCallRequest this controller makes.
     */
    private final JsWrapperFlow jsWrapperFlow = getJsWrapperFlow();

    /**
     * Shape of onWebViewReady, adapted by method reference to the extractor's callback in
     * dispatchWebViewEvent.
     */
    @FunctionalInterface
    public interface WebViewCallback {
        Unit onViewReady(@Nullable WebView webView);
    }

    public ChartboostRewardedController(@NonNull AdHolder adHolder) {

        // Player data is built by static methods because no instance fields exist yet during the
        // super call.
        super(adHolder, buildPlayerAdData(adHolder), false);

        // Loaded before any web-view dispatch, since those read rewardedConfig.
        loadRewardedConfig();

        bindAdView(adHolder.getAdView(), adHolder.getMediatorData(), null, null);

    }

    public static FeatureManager buildPlayerAdData(AdHolder adHolder) {
        return new FeatureManager(
                new AdDataParams(adHolder.getEventBus(), adHolder.getScope(), AdSdk.CHARTBOOST, AdUtils.listOf("com.chartboost.sdk.view.CBImpressionActivity"),
                        AdFormat.REWARDED, adHolder.getMediatorData().getAdSdkOrigin(), adHolder.getMediatorData().getPlacementId(), buildPlayerConfig(adHolder)));
    }

    private void onActivityReady(
            Object root,
            CBImpressionActivity activity) {

        // Fall back to the foreground activity when the lookup found none
        if (activity == null) {
            try {
                // If the foreground activity is another type, the cast throws, the exception is
                // logged and activity stays null.
                activity = (CBImpressionActivity) ActivityProvider.getCurrentActivity();
            } catch (Exception e) {
                Logger.log(e);
            }
        }

        // Posted even when activity is null.
        getEventBus().post(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity);

        if (activity != null) {
            attachSurfaceView(activity);
            dataHolder.attachActivity(activity);
            dispatchWebViewEvent(activity, "onAdDisplayed", null);
        } else {
            // Without an activity, the root object takes its place both for the JavaScript call
            // and as player data.
            dispatchWebViewEvent(root, "onAdDisplayed", null);
            getEventBus().post(AdEvent.ON_AD_PLAYER_DATA_READY, root);
        }
    }

    public static VideoPlayerListener buildPlayerConfig(AdHolder adHolder) {
        return new ExoPlayerVolumeTracker(new PlayerParams(AdSdk.CHARTBOOST, AdFormat.REWARDED, DataType.MRAID, adHolder.getScope(),
                ReflectionId.CHARTBOOST_REWARDED_MEDIA_PLAYER,
                Dispatchers.getDefault(),
                Dispatchers.getMain(),
                null,
                PlayerConfigOwner.AD, null));
    }

    public final Unit onWebViewReady(@Nullable WebView webView) {
        // Reports AD_VALIDATED_ON_DISPLAY through the ad unit only when no web view was found; a
        // found web view needs nothing further.
        if (webView != null) {
            return Unit.INSTANCE;
        }
        if (getHolder().getAdUnit() != null) {
            getHolder().getAdUnit().track(getHolder().getMediatorData().getReferent(), AdFormat.REWARDED, AdSdk.CHARTBOOST, getHolder().getMediatorData().getAdUnitId(),
                    DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY, getHolder().getResource(), getHolder().getListener());
        }
        return Unit.INSTANCE;
    }

    public final void attachSurfaceView(Activity activity) {
        // Posts the first SurfaceView the finder returns; nothing is posted if none is found.
        View surfaceView = ViewFinder.find(activity, new String[]{"android.view.SurfaceView"});
        if (surfaceView != null) {
            getEventBus().post(AdEvent.ON_AD_PLAYER_DATA_READY, surfaceView);
        }
    }

    @Override
    public void onAdDisplayed(Object root) {
        super.onAdDisplayed(root);
        // A root that is already an activity skips the reflective lookup.
        if (root instanceof Activity) {
            dataHolder.attachActivity((Activity) root);
            getEventBus().post(AdEvent.ON_AD_ACTIVITY_DISPLAYED, root);
            attachSurfaceView((Activity) root);
            dispatchWebViewEvent(root, "onAdDisplayed", null);
            return;
        }
        // Any other root goes through the activity search.
        tryShowInActivity(root);
    }

    public final void dispatchWebViewEvent(Object root, String functionName, @Nullable WebViewCallback webViewCallback) {
        // Reads rewardedConfig and dataHolder, so it fails if either is unset.
        getWebViewExtractor().startExtraction(new JsCallRequest(
                getHolder().getScope(),
                ReflectionId.CHARTBOOST_REWARDED_WEBVIEW,
                root,
                rewardedConfig.getWebViewConfig().getActualMd(dataHolder.getAdSdk(), AdFormat.REWARDED),
                jsWrapperFlow,
                ChartboostRewardedController.class,
                functionName,
                webViewCallback == null ? null : webViewCallback::onViewReady
        ));
    }

    @Override
    public void bindAd(Object adObject, AdContainer adNetwork) {
        createAdPresenter(adObject, adNetwork);
        // The base class then sees the container instead of the raw ad object.
        this.adObject = dataHolder;
    }

    public void createAdPresenter(Object adObject, AdContainer adNetwork) {
        dataHolder = new ChartboostAdContainer(
                adObject,
                getAdSdkContext(),
                adNetwork,
                null,
                (RewardedAdConfig) getHolder().getLoader(), getEventBus());
    }
    public void onRetry() {
        loadRewardedConfig();
    }

    public final void tryShowInActivity(Object root) {
        // Without the Chartboost activity class, the root is used directly, as in onActivityReady
        // when no activity is found.
        if (!ClassChecker.isAvailable("com.chartboost.sdk.view.CBImpressionActivity")) {
            dispatchWebViewEvent(root, "onAdDisplayed", null);
            getEventBus().post(AdEvent.ON_AD_PLAYER_DATA_READY, root);
            return;
        }
        // Searches the root for the impression activity within the config's timeout;
        // onActivityReady handles a null result too.
        ReflectionHelper.findObject(
                ReflectionId.CHARTBOOST_REWARDED_MRAID_ACTIVITY,
                CBImpressionActivity.class,
                root,
                rewardedConfig.getTimeout(),
                (CBImpressionActivity activity) -> onActivityReady(root, activity)
        );
    }

    @Override
    public void onAdLoaded(Object o) {
        super.onAdLoaded(o);
        // Runs the onAdLoaded JavaScript call; onWebViewReady gets the web view that was found, or
        // null.
        dispatchWebViewEvent(o, "onAdLoaded", this::onWebViewReady);
    }

    public final void loadRewardedConfig() {
        rewardedConfig = (ChartboostRewardedConfig) AdSdkRegistry.getInstance().getAdapter(AdSdk.CHARTBOOST, AdFormat.REWARDED);
    }
}
