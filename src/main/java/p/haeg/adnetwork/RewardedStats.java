package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/** Stats settings of rewarded and rewarded-interstitial ads: the "rewarded" section of a mediation config. */
public class RewardedStats extends MediationConfigParser {
    public RewardedStats(@Nullable JSONObject object) {
        super(object, "rewarded");
    }
}
