package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/** Config of AdMob rewarded interstitials: the pollers and lookups of its "rewarded_interstitial" section. */
public final class AdMobRewardedInterstitialConfig extends RewardedInterstitialConfig {

    public AdMobRewardedInterstitialConfig(@Nullable JSONObject config) {
        super(config, ReflectionId.ADMOB_REWARDED_INTERSTITIAL_CID);
    }
}
