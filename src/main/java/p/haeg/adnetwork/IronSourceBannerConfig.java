package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/** Config of IronSource banner ads: its "banner" section. */
public final class IronSourceBannerConfig extends AdWebViewConfigHolder {

    public IronSourceBannerConfig(@Nullable JSONObject config) {
        super(config, "banner");
    }
}
