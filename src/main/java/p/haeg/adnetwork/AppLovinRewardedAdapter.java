/*
 * Follows an AppLovin rewarded ad once it is displayed. It finds the fullscreen activity that
 * shows the ad and hands that activity to the bound data holder. It also starts a WebView
 * extraction on the activity and posts any player view found there to the event bus. The
 * constructor builds the feature spec, loads the rewarded config from the registry and then binds
 * the ad. bindAd must have set adAdapter before onAdDisplayed reaches the holder. When there is no
 * top activity yet, a poller keeps looking for one and showPlayer runs once it appears.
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

import org.json.JSONObject;

import kotlinx.coroutines.Dispatchers;

public class AppLovinRewardedAdapter extends AdNetworkWrapperBase {

    public AppLovinRewardedConfig playerConfig;
    public final AdNetworkRuleHandler tracker;
    /** The data holder of the loaded ad, also the handler's adObject. */
    public ApplovinRewardedAd adAdapter;
    /** Takes the WebView of the creative. */
    public final JsWrapperFlow jsCallListener = getJsWrapperFlow();

    public AppLovinRewardedAdapter(@NonNull AdHolder holder) {
        // createAdSpec is static because an argument to super(...) cannot use the instance, so it
        // may only read the holder.
        super(holder, createAdSpec(holder));
        this.tracker = new AdNetworkRuleHandler(holder.getMediatorData().getAdSdkOrigin());
        // initPlayerConfig must run before bindAdWithType and any callback, since showPlayer,
        // trackDisplay, onPrepare and scheduleActivityWait all read playerConfig.
        initPlayerConfig();
        bindAdWithType(holder.getAdView(), holder.getMediatorData(), null, null);
    }

    /**
     * Callback for the poller from scheduleActivityWait; a null activity is ignored, and Unit is
     * returned to match the Kotlin callback the lambda wraps.
     */
    private kotlin.Unit onActivityFound(Activity activity) {
        if (activity != null) {
            showPlayer(activity);
        }
        return kotlin.Unit.INSTANCE;
    }

    public static VideoPlayerListener createPlayer(AdHolder holder) {
        // The feature flag picks the listener: the audio-track muter with the audio-track
        // reflection id when the flag is on, otherwise the media-player adapter with the
        // media-player id.
        if (MaxAdUtils.INSTANCE.isFeatureEnabled(SdkFeature.AUDIO_TRACK_PLAYER.getKey())) {
            return new AudioTrackMuter(createPlayerConfig(holder, ReflectionId.APPLOVIN_REWARDED_JSON_AUDIO_TRACK));
        } else {
            return new VideoPlayerAdapter(createPlayerConfig(holder, ReflectionId.APPLOVIN_REWARDED_JSON_MEDIA_PLAYER));
        }
    }

    public static PlayerParams createPlayerConfig(AdHolder holder, ReflectionId rid) {
        // The reflection id goes in twice, once as the id and once as its toString() value; the
        // data type read for this ad is JSON.
        return new PlayerParams(AdSdk.APPLOVIN, AdFormat.REWARDED, DataType.JSON, holder.getScope(), rid, Dispatchers.getMain(), Dispatchers.getIO(), rid.toString(), PlayerConfigOwner.AD, null);

    }

    public static FeatureManager createAdSpec(AdHolder holder) {
        return new FeatureManager(
                new AdDataParams(
                        holder.getEventBus(),
                        holder.getScope(),
                        AdSdk.APPLOVIN,
                        getPlayerActivities(),
                        AdFormat.REWARDED,
                        holder.getMediatorData().getAdSdkOrigin(),
                        holder.getMediatorData().getPlacementId(),
                        createPlayer(holder)
                )
        );
    }

    /**
     * Builds a new mutable list on each call; these two names also drive the visibility check in
     * onAdDisplayed.
     */
    public static List<String> getPlayerActivities() {
        ArrayList<String> activities = new ArrayList<String>();
        activities.add("com.applovin.adview.AppLovinFullscreenActivity");
        activities.add("com.applovin.adview.AppLovinFullscreenThemedActivity");
        return activities;
    }

    @Nullable
    public Object transformAdData(@Nullable Object adObject, @Nullable String customId) {
        return adObject;
    }

    @Override
    public void onAdDisplayed(@Nullable Object referent) {
        // The consumption notice gets the mediator's referent, while the display event carries the
        // referent passed in.
        notifyUserConsumed(getHolder().getMediatorData().getReferent());

        getEventBus().post(AdEvent.ON_AD_DISPLAYED, referent);

        // Returns early when neither AppLovin fullscreen activity is visible, after the display
        // event has already been posted.
        if (!isAnyActivityVisible(getPlayerActivities())) {
            return;
        }
        Activity ar = ActivityProvider.getTopActivity();
        // The holder only gets the activity when it is an AppLovinFullscreenActivity; adAdapter
        // must be set by bindAd by this point.
        if (ar instanceof AppLovinFullscreenActivity) {
            adAdapter.onActivity(ar);
        }
        // A null top activity is still possible after the visibility check; in that case polling
        // takes over instead of showing the player now.
        if (ar != null) {
            showPlayer(ar);
        } else {
            scheduleActivityWait();
        }

    }

    @Override
    public void bindAd(Object tag, AdContainer adContainer) {
        // Without the holder's ad adapter nothing is bound, and both adAdapter and adObject keep
        // their earlier values.
        AdAdapter payload = getHolder().getAdAdapter();
        if (payload == null) {
            return;
        }
        // The payload must be an AppLovinDisplayHandler, or the cast throws ClassCastException.
        this.adAdapter = new ApplovinRewardedAd(tag, getPackageNames(), adContainer, AdDataSource.REWARDED_AD_JSON, (AppLovinDisplayHandler) payload, getEventBus());
        // From here on, adObject refers to the data holder, not to the raw ad passed in as tag.
        adObject = adAdapter;
    }

    public final void showPlayer(Activity ar) {
        getEventBus().post(AdEvent.ON_AD_ACTIVITY_DISPLAYED, ar);
        trackDisplay(ar);
        // Runs after the activity event and the WebView extraction; the view is matched by the
        // JSON player config's package keys, and when nothing matches no ready event is posted.
        View playerView = ViewFinder.findViewByPackage(ar, playerConfig.getPlayerConfig(DataType.JSON).getPlayerViewPackageKeys().toArray(new String[]{}));
        if (playerView != null) {
            getEventBus().post(AdEvent.ON_AD_PLAYER_DATA_READY, playerView);
        }
    }

    @Nullable
    public JSONObject getAdData(@NonNull Object adObject) {
        // adObject is ignored; the data come from the bound holder's extractor and are cast to
        // JSONObject, and the result is null when there is no extractor.
        AdAdapter adHolder = adAdapter.getDataExtractor();
        return adHolder == null ? null : (JSONObject) adHolder.getData();
    }

    @Nullable
    public Object getAdExtras(@Nullable Object referent) {
        return null;
    }

    public final void trackDisplay(Object referent) {
        // Hands the activity, the config's JSON WebView metadata and jsCallListener to the event
        // registry; the class and the name "onAdDisplayed" are passed in as well.
        getEventRegistry().startExtraction(new JsCallRequest(
                getHolder().getScope(),
                ReflectionId.APPLOVIN_REWARDED_JSON_WEBVIEW,
                referent,
                playerConfig.getWebViewConfig().getJsonMD(),
                jsCallListener,
                AppLovinRewardedAdapter.class,
                "onAdDisplayed",
                null
        ));
    }

    @Override
    public void onPrepare() {
        // Applies the config's rewarded reference string to this ad's mediator data, through the
        // tracker built for the ad's SDK origin.
        tracker.applyRules(playerConfig.getRewardedAdRefString(), getHolder().getMediatorData());
    }

    public final void scheduleActivityWait() {
        // The poller keeps asking ActivityProvider for the top activity and passes the result to
        // onActivityFound; its initial delay, timeout and delay multiplier come from the config's
        // polling section.
        DynamicPoller.Companion.create(
                new PollerConfig(
                        playerConfig.getPollingConfig().getInitialDelayMS(),
                        playerConfig.getPollingConfig().getTimeoutMS(),
                        playerConfig.getPollingConfig().getDelayMultiplayer(),
                        getHolder().getScope(),
                        Dispatchers.getIO(),
                        Dispatchers.getMain(),
                        AppLovinRewardedAdapter.class.getSimpleName(),
                        AppLovinRewardedAdapter.class.getSimpleName()
                ),
                ActivityProvider::getTopActivity,
                toTlActivity -> onActivityFound(toTlActivity)
        );
    }

    public final void initPlayerConfig() {
        // The registry entry for AppLovin rewarded must be an AppLovinRewardedConfig, or the cast
        // throws.
        this.playerConfig = (AppLovinRewardedConfig) AdSdkRegistry.getInstance().getAdapter(AdSdk.APPLOVIN, AdFormat.REWARDED);
    }
}
