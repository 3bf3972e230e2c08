/*
 * Monitors Mintegral interstitial ads that arrive through a mediation layer, and can close them on
 * request. The constructor builds a FeatureManager with a player tracker, loads the Mintegral
 * interstitial config and wraps the ad in a MintegralAdInstance. For MAX-mediated ads, a
 * BEFORE_AD_FORCE_CLOSED handler is kept in callbacks; injectJs registers that list on the
 * foreground listener and release removes it. The handler pulls the SDK's close listener out of
 * the ad activity by reflection and calls the onAdClose overload that matches the SDK version.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.os.BaseBundle;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.reward.player.MBRewardVideoActivity;
import com.mbridge.msdk.videocommon.listener.InterVideoOutListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.Dispatchers;
import org.json.JSONObject;

public class MintegralInterstitialAd extends AdNetworkWrapperBase {

    /**
     * Set by initAdConfig. registerForceClose checks it for null, but injectJs and
     * createAdInstance use it without a check.
     */
    public MintegralInterstitialConfig adConfig;

    /**
     * Handlers owned by this adapter: filled in the constructor, registered in injectJs and
     * unregistered in release.
     */
    public final List<EventBusParams<?>> callbacks = new ArrayList<>();

    /** The data holder, as bindAd makes it. */
    private MintegralAdInstance adInstance;

    public MintegralInterstitialAd(@NonNull AdHolder adHolder) {
        super(adHolder, createParams(adHolder));
        // Needs the container that super has already set up; the handler reads adConfig only when
        // the event fires, so it can be added before the config is loaded.
        registerForceCloseCallback();
        initAdConfig();
        // Runs after initAdConfig, so adConfig is already loaded when the ad instance is set up.
        setupAdInstance(adHolder.getAdView(), adHolder.getMediatorData(), null);
    }

    /**
     * Static because it is evaluated as an argument to super(...), before any instance state
     * exists.
     */
    public static FeatureManager createParams(AdHolder adHolder) {
        return new FeatureManager(new AdDataParams(adHolder.getEventBus(), adHolder.getScope(), AdSdk.MINTEGRAL, AdUtils.listOf("com.mbridge.msdk.reward.player.MBRewardVideoActivity"), AdFormat.INTERSTITIAL, adHolder.getMediatorData().getAdSdkOrigin(), adHolder.getMediatorData().getPlacementId(), buildPlayerConfig(adHolder)));
    }

    /**
     * Passes a WebView found by the reflective lookup to adNetworkConfig for tracking; a null
     * result is ignored.
     */
    private void initWebView(WebView v) {
        if (v != null) {
            adNetworkConfig.track(v);
        }
    }

    /**
     * Uses the main and background dispatchers, and the reflection id's string form as the
     * tracker identifier.
     */
    public static VideoPlayerListener buildPlayerConfig(AdHolder adHolder) {
        return new ExoPlayerVideoTracker(new PlayerParams(AdSdk.MINTEGRAL, AdFormat.INTERSTITIAL, DataType.JSON, adHolder.getScope(), ReflectionId.MINTEGRAL_INTERSTITIAL_PLAYER, Dispatchers.getMain(), Dispatchers.getIO(), ReflectionId.MINTEGRAL_INTERSTITIAL_PLAYER.toString(), PlayerConfigOwner.AD, null));
    }

    /**
     * Always returns Unit. It stops early when the mediator extras or the config are missing, or
     * when a required Mintegral class is not on the classpath. Otherwise it extracts the listener
     * from the activity using the config's md path and reads the unit id from the extras under the
     * config's key.
     */
    public final kotlin.Unit registerForceClose(Activity adActivity) {
        BaseBundle originInfo = this.getAdContainer().getMediatorData().getExtras();
        if (originInfo == null || adConfig == null) {
            return kotlin.Unit.INSTANCE;
        }
        if (!ClassChecker.isAvailable("com.mbridge.msdk.videocommon.listener.InterVideoOutListener")) {
            onClassMissing("com.mbridge.msdk.videocommon.listener.InterVideoOutListener");
            return kotlin.Unit.INSTANCE;
        }
        if (!ClassChecker.isAvailable("com.mbridge.msdk.out.MBridgeIds")) {
            onClassMissing("com.mbridge.msdk.out.MBridgeIds");
            return kotlin.Unit.INSTANCE;
        }
        RefStringConfigAdNetworksDetails originDetails = adConfig.getDataConfig();
        InterVideoOutListener iListener = ReflectionHelper.safeCast(ReflectionId.MINTEGRAL_INTERSTITIAL_FORCE_CLOSE_INTERFACE, InterVideoOutListener.class, adActivity, originDetails.getMd());
        if (iListener != null) {
            // Any failure while reading the unit id or dispatching is swallowed, so this handler
            // does not throw back into the event bus.
            try {
                String unitId = originInfo.getString(originDetails.getKey());
                dispatchAdClose(iListener, unitId);
            } catch (Exception ignored) {

            }
        }
        return kotlin.Unit.INSTANCE;
    }

    /**
     * RewardInfo must be loadable because both overloads declare it, even though null is passed
     * for it.
     */
    public final void dispatchAdClose(InterVideoOutListener iListener, String unitId) {
        if (!ClassChecker.isAvailable("com.mbridge.msdk.out.RewardInfo")) {
            onClassMissing("com.mbridge.msdk.out.RewardInfo");
            return;
        }

        // SDK versions after 16.5.91 use the onAdClose overload without the leading String argument
        boolean isNewAPI = AdUtils.compareVersions(MintegralAdapter.Companion.readSdkVersion(), "16.5.91") > 0;
        // The comparison must be strictly positive: a version equal to 16.5.91 gives 0 and takes
        // the legacy branch, while 16.5.92 takes the new one.
        if (isNewAPI) {
            callOnAdCloseReflective(iListener, unitId);
        } else {
            callOnAdCloseLegacy(iListener, unitId);
        }
    }

    /**
     * Looks up the public three-argument onAdClose. If the listener lacks it,
     * NoSuchMethodException is logged and no close happens. Both MBridgeIds fields get the same
     * unit id, and RewardInfo is null.
     */
    public final void callOnAdCloseLegacy(InterVideoOutListener iListener, String unitId) {
        try {
            Method method = iListener.getClass().getMethod("onAdClose", String.class, MBridgeIds.class, RewardInfo.class);
            method.invoke(iListener, "", new MBridgeIds(unitId, unitId), null);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * The lookup sits outside runSafely, so a missing two-argument overload is logged by the outer
     * catch. Only the invocation runs inside runSafely, and it has its own catch.
     */
    public final void callOnAdCloseReflective(InterVideoOutListener iListener, String unitId) {
        try {
            Method method = iListener.getClass().getMethod("onAdClose", MBridgeIds.class, RewardInfo.class);
            ClassChecker.runSafely(() -> {
                try {
                    method.invoke(iListener, new MBridgeIds(unitId, unitId), null);
                } catch (Exception e) {
                    Logger.log(e);
                }
            });
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    public final void onClassMissing(String className) {

    }


    @Override
    public void bindAd(Object adDisplayed, AdContainer adContainer) {
        createAdInstance(adDisplayed, adContainer);
        adObject = adInstance;
    }

    public void createAdInstance(Object adDisplayed, AdContainer adContainer) {
        adInstance = new MintegralAdInstance(adDisplayed, getAdUnit(), adContainer, adConfig, getEventListener());
    }

    @Nullable
    @Override
    public Object injectJs(@Nullable Object adRetriever, @Nullable String placement) {
        // The force-close handler becomes live only from this point on.
        getEventListener().registerAll(callbacks);
        // Finds the ad's WebView inside adRetriever through the config's JSON md path and hands it
        // to initWebView; adRetriever itself is returned unchanged.
        ReflectionHelper.castAndApply(ReflectionId.MINTEGRAL_INTERSTITIAL_JSON_WEBVIEW, WebView.class, adRetriever, adConfig.getWebViewConfig().getJsonMD(), this::initWebView);
        return adRetriever;
    }


    @Override
    public void release() {
        // Removes the handlers added in injectJs before the base teardown runs.
        getEventListener().unregisterAll(callbacks);
        super.release();
    }

    @Nullable
    @Override
    public JSONObject getJsonData(@NonNull Object adView) {
        // A missing adapter or missing data gives null; otherwise the data is cast to JSONObject.
        AdAdapter adAdapter = this.adInstance.getAdapter();
        if (adAdapter == null) return null;
        Object data = adAdapter.getData();
        return data != null ? (JSONObject) data : null;
    }

    @Override
    @Nullable
    public Object getAdData(@Nullable Object dpView) {
        // Ignores the argument and returns the mediator's extra data.
        return getAdContainer().getMediatorData().getExtraData();
    }

    @Override
    public void onAdDisplayed(@Nullable Object ad) {
        // ON_AD_DISPLAYED is posted even when Mintegral's activity class is absent; the activity
        // events below are not.
        getEventListener().post(AdEvent.ON_AD_DISPLAYED, ad);

        if (!ClassChecker.isAvailable("com.mbridge.msdk.reward.player.MBRewardVideoActivity")) {
            return;
        }

        // The tracked activity may be null or may not belong to Mintegral; both events below still
        // carry it.
        Activity adActivity = ActivityProvider.getActivity();

        getEventListener().post(AdEvent.ON_AD_PLAYER_DATA_READY, adActivity);

        getEventListener().post(AdEvent.ON_AD_ACTIVITY_DISPLAYED, adActivity);
        injectJs(adActivity, null);

        // Only a Mintegral reward video activity is forwarded to the instance as resumed.
        if (adActivity instanceof MBRewardVideoActivity) {
            adInstance.onActivityResumed(adActivity);
        }
    }

    public final void initAdConfig() {
        adConfig = (MintegralInterstitialConfig) AdSdkRegistry.getInstance().getConfig(AdSdk.MINTEGRAL, AdFormat.INTERSTITIAL);
    }

    public final void registerForceCloseCallback() {
        // Only MAX-mediated ads get the force-close handler; for any other origin, callbacks stays
        // empty.
        if (this.getAdContainer().getMediatorData().getAdSdkOrigin() == AdSdk.MAX) {
            callbacks.add(new EventBusParams<>(AdEvent.BEFORE_AD_FORCE_CLOSED, this::registerForceClose));
        }
    }

}
