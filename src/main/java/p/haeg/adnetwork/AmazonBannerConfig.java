package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/** Config of Amazon APS banner ads: the "banner" section. */
public final class AmazonBannerConfig extends AdWebViewConfigHolder {

    public AmazonBannerConfig(@Nullable JSONObject config) {
        super(config, "banner");
    }
}
