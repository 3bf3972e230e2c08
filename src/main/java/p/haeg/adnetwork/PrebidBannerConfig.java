package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/** Config of Prebid banner ads: the "banner" section. */
public final class PrebidBannerConfig extends PrebidAdConfig {

    public PrebidBannerConfig(@Nullable JSONObject config) {
        super(config, "banner");
    }
}
