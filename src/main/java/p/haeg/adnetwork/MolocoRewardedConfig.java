package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/** Config of Moloco rewarded ads: the "rewarded" section. */
public final class MolocoRewardedConfig extends AdWebViewConfigHolder {

    public MolocoRewardedConfig(@Nullable JSONObject config) {
        super(config, "rewarded");
    }
}
