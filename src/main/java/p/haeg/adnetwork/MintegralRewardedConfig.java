package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/** Config of Mintegral rewarded ads: its "rewarded" section. */
public final class MintegralRewardedConfig extends AdWebViewConfigHolder {

    public MintegralRewardedConfig(@Nullable JSONObject config) {
        super(config, "rewarded");
    }
}
