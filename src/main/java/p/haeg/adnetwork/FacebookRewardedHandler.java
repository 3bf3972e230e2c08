/*
 * Handles Facebook rewarded video ads. The constructor builds a FeatureManager for the REWARDED
 * format with a JSON player config, loads the rewarded config, and only then initializes.
 * extractAd returns the RewardedVideoAd itself or finds one inside the given object by reflection,
 * using the config's search depth. createPlayer installs a FacebookRewardedAdInfo, whose media
 * holder later supplies the ad data as JSON.
 */
package p.haeg.adnetwork;

import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.facebook.ads.RewardedVideoAd;

import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.Dispatchers;
import org.json.JSONObject;

public class FacebookRewardedHandler extends AdNetworkWrapperBase {

    /**
     * extractAd uses these class names to check that the Facebook SDK classes are present before
     * touching them.
     */
    public static final List<String> supportedClassNames = new ArrayList<>();
    static {
        supportedClassNames.add("com.facebook.ads.RewardedVideoAd");
        supportedClassNames.add("com.facebook.ads.AudienceNetworkActivity");
    }
    public FacebookRewardedConfig rewardedAdConfig;
    /** What the handler knows of the loaded ad, its JSON answer among it. */
    public FacebookRewardedAdInfo adInfo;

    public FacebookRewardedHandler(@NonNull AdHolder adNetworkParams) {
        super(
                adNetworkParams,
                new FeatureManager(new AdDataParams(
                        adNetworkParams.getEventBus(),
                        adNetworkParams.getScope(),
                        AdSdk.FACEBOOK,
                        supportedClassNames,
                        AdFormat.REWARDED,
                        adNetworkParams.getMediatorData().getAdSdkOrigin(),
                        adNetworkParams.getMediatorData().getPlacementId(),
                        new AudioTrackMuter(new PlayerParams(
                                AdSdk.FACEBOOK,
                                AdFormat.REWARDED,
                                DataType.JSON,
                                adNetworkParams.getScope(),
                                ReflectionId.UNCACHEABLE,
                                Dispatchers.getMain(),
                                Dispatchers.getIO(),
                                FacebookRewardedHandler.class.getSimpleName() + "_AudioTrack",
                                PlayerConfigOwner.AD,
                                null
                        ))
                ))
        );
        // initConfig runs before initialize so rewardedAdConfig is already set when extraction
        // uses it.
        initConfig();
        initialize(adNetworkParams.getAdView(), adNetworkParams.getMediatorData(), AdDataSource.REWARDED_AD_JSON, null);
    }

    public final void initConfig() {
        rewardedAdConfig = (FacebookRewardedConfig) AdSdkRegistry.getInstance().getConfig(AdSdk.FACEBOOK, AdFormat.REWARDED);
    }

    @Nullable
    public Object findAdObject(@Nullable Object activity) {
        return null;
    }

    /** The Audience Network ad in the loaded one: its answer is read, and its player's data is ready. */
    @Override
    public void onAdLoaded(@Nullable Object ad) {
        onDataReady(extractAd(ad, null));
        super.onAdLoaded(ad);
    }

    @Nullable
    public Object extractAd(@Nullable Object ad, @Nullable String tag) {
        // Returns null when the Facebook classes are missing, so RewardedVideoAd is never
        // referenced without them.
        if (!containsInstalledPackage(supportedClassNames)) return null;

        if (ad instanceof RewardedVideoAd) {
            return ad;
        }
        return ReflectionHelper.find(ReflectionId.FACEBOOK_REWARDED_VIDEO_OBJECT, RewardedVideoAd.class, ad, rewardedAdConfig.getObjConfig().getActualMd(adInfo.getAdSdkSource(), AdFormat.REWARDED));
    }

    public void onDataReady(@Nullable Object ad) {
        adInfo.onAdLoaded(ad);
        // Posts the data-ready event together with the main looper once the base class has handled
        // the data.
        getEventListener().post(AdEvent.ON_AD_PLAYER_DATA_READY, Looper.getMainLooper());
    }

    @Override
    public void bindAd(Object adView, AdContainer adType) {
        // Replaces adInfo, so later calls to getAdData read from this new player info.
        adInfo = new FacebookRewardedAdInfo(adView, getHolder(), adType, getEventListener());
        adObject = adInfo;
    }

    @Nullable
    public JSONObject getAdData(@NonNull Object ad) {
        // The ad argument is not used; the JSON comes from the current adInfo's media holder, and
        // null is returned when no holder or data exists.
        AdAdapter adData = adInfo.getMediaData();
        if (adData == null) return null;
        Object data = adData.getData();
        return data != null ? (JSONObject) data : null;
    }
}
