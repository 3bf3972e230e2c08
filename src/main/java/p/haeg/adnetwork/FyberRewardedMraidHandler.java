/*
 * Adapts a Fyber rewarded ad for verification. The constructor builds a FeatureManager from the
 * holder's event bus, scope and mediator config, with a player config keyed on the Fyber rewarded
 * MRAID audio-track reflection id. It then fetches the registry's rewarded adapter and binds the
 * ad view. When the ad loads, reflection locates its WebView inside the ad spot and hands it to
 * webViewAttacher. When it displays, the handler fetches the payload for the showing activity and
 * two events go out on the event bus.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import kotlinx.coroutines.Dispatchers;

import java.util.ArrayList;
import java.util.List;

public class FyberRewardedMraidHandler extends AdNetworkWrapperBase {

    public FyberRewardedConfig rewardedAdapter;

    /** The data holder, as bindAd makes it. */
    private FyberAdContainer adHandler2;

    /**
     * Fyber activity class names shared by every instance and passed into AdDataParams;
     * onAdDisplayed goes further only when containsInstalledPackage accepts this list.
     */
    public static final List<String> activityClassNames = new ArrayList<>();

    static {
        activityClassNames.add("com.fyber.inneractive.sdk.activities.InneractiveInternalBrowserActivity");
        activityClassNames.add("com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity");
        activityClassNames.add("com.fyber.inneractive.sdk.activities.InneractiveRichMediaVideoPlayerActivityCore");
        activityClassNames.add("com.fyber.inneractive.sdk.activities.InneractiveBaseActivity");
    }

    public FyberRewardedMraidHandler(@NonNull AdHolder params) {
        super(params, new FeatureManager(new AdDataParams(params.getEventBus(), params.getScope(), AdSdk.FYBER, activityClassNames, AdFormat.REWARDED, params.getMediatorData().getAdSdkOrigin(), params.getMediatorData().getPlacementId(), new AudioTrackMuter(new PlayerParams(AdSdk.FYBER, AdFormat.REWARDED, DataType.MRAID, params.getScope(), ReflectionId.FYBER_REWARDED_MRAID_AUDIO_TRACK, Dispatchers.getIO(), Dispatchers.getMain(), ReflectionId.FYBER_REWARDED_MRAID_AUDIO_TRACK.toString(), PlayerConfigOwner.AD, null)))), false);
        // Runs before binding so rewardedAdapter is already set by the time onAdLoaded asks it for
        // config.
        initRewardedAdapter();
        bindAdWithType(params.getAdView(), params.getMediatorData(), AdDataSource.REWARDED_AD_MRAID, null);
    }

    private void attachToWebView(WebView webView) {
        getJsWrapperFlow().attach(webView);
    }

    @Override
    public void onAdDisplayed(@Nullable Object context) {
        super.onAdDisplayed(context);
        if (!containsInstalledPackage(activityClassNames)) {
            return;
        }
        // Falls back to the tracked current activity when the context passed in is not an
        // Activity.
        Activity activity = context instanceof Activity ? (Activity) context : ActivityProvider.getCurrentActivity();
        adHandler2.getAdPayload(activity);
        getEventBus().post(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity);
        getEventBus().post(AdEvent.ON_AD_PLAYER_DATA_READY, activity);
    }

    @Override
    public void bindAd(Object view, AdContainer adData) {
        adHandler2 = new FyberAdContainer(view, getPackageNames(), adData, (NativeAdHandler) getParams().getAdSource(), getEventBus());
        adObject = adHandler2;
    }

    @Override
    public void stopVerification() {
        adHandler2.pause();
    }

    @Override
    public void onAdLoaded(@Nullable Object adNetwork) {
        super.onAdLoaded(adNetwork);
        NativeAdHandler sdkParams = (NativeAdHandler) getParams().getAdSource();
        // Without an ad spot there is nothing to search for a WebView, so attaching is skipped.
        if (sdkParams.getAdSpot() == null) return;
        // The md lookup uses adHandler2's network type, so the handler must already be bound; the
        // WebView found is delivered to attachToWebView as a callback.
        ReflectionHelper.findWithCallback(
                ReflectionId.FYBER_REWARDED_WEBVIEW,
                WebView.class,
                sdkParams.getAdSpot(),
                rewardedAdapter.getWebViewConfig().getActualMd(adHandler2.getNetworkType(), AdFormat.REWARDED),
                this::attachToWebView
        );
    }

    public final void initRewardedAdapter() {
        this.rewardedAdapter = (FyberRewardedConfig) AdSdkRegistry.getInstance().getAdapter(AdSdk.FYBER, AdFormat.REWARDED);
    }
}
