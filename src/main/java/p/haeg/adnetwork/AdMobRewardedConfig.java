package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/** Config of AdMob rewarded ads: the "rewarded" section, whose "obj" entry locates the RewardedAd. */
public final class AdMobRewardedConfig extends AdConfig {

    public AdMobRewardedConfig(@Nullable JSONObject config) {
        super(config, "rewarded");
    }
}
