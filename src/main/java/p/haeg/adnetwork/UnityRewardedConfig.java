package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/** Config of Unity Ads rewarded ads: the "rewarded" section. */
public final class UnityRewardedConfig extends AdWebViewConfigHolder {

    public UnityRewardedConfig(@Nullable JSONObject config) {
        super(config, "rewarded");
    }
}
