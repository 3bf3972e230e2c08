package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/** Config of Meson banner ads: its "banner" section. */
public final class MesonBannerConfig extends AdWebViewConfigHolder {

    public MesonBannerConfig(@Nullable JSONObject config) {
        super(config, "banner");
    }
}
