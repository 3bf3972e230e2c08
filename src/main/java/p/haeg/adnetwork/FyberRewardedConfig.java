package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/** Config of Fyber rewarded ads: the "rewarded" section. */
public final class FyberRewardedConfig extends AdWebViewConfigHolder {

    public FyberRewardedConfig(@Nullable JSONObject config) {
        super(config, "rewarded");
    }
}
