/*
 * Rewarded-interstitial config that passes its JSON to the parent along with a fixed reflection
 * id.
 */
package p.haeg.adnetwork;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class GamRewardedInterstitialConfig extends RewardedInterstitialConfig {

    public GamRewardedInterstitialConfig(@Nullable JSONObject aferoConfig) {
        super(aferoConfig, ReflectionId.GAM_REWARDED_INTERSTITIAL_CID);
    }
}
