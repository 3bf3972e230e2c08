package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/** Config of InMobi rewarded ads: its "rewarded" section. */
public final class InMobiRewardedConfig extends AdWebViewConfigHolder {

    public InMobiRewardedConfig(@Nullable JSONObject config) {
        super(config, "rewarded");
    }
}
