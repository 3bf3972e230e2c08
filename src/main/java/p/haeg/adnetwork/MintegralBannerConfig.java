package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/** Config of Mintegral banner ads: its "banner" section. */
public final class MintegralBannerConfig extends AdWebViewConfigHolder {

    public MintegralBannerConfig(@Nullable JSONObject config) {
        super(config, "banner");
    }
}
