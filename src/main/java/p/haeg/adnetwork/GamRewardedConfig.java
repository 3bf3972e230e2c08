package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/** Config of GAM rewarded ads: the creative-id data, JSON details and tag pattern of its "rewarded" section. */
public final class GamRewardedConfig extends GamConfigHolder {

    public GamRewardedConfig(@Nullable JSONObject config) {
        super(ReflectionId.GAM_REWARDED_CID, config, "rewarded");
        parseConfig();
    }

    @Override
    public void parseConfig() {
        super.parseConfig();
        parseTagDetails();
    }
}
