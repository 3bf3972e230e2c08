package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/** Config of Meson rewarded ads: its "rewarded" section. */
public final class MesonRewardedConfig extends AdWebViewConfigHolder {

    public MesonRewardedConfig(@Nullable JSONObject config) {
        super(config, "rewarded");
    }
}
