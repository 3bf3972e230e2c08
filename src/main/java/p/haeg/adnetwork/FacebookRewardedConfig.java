package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/** Config of Meta Audience Network rewarded ads: the "rewarded" section. */
public final class FacebookRewardedConfig extends AdWebViewConfigHolder {

    public FacebookRewardedConfig(@Nullable JSONObject config) {
        super(config, "rewarded");
    }
}
