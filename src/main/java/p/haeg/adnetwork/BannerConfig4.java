package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/** Config of Prebid banner ads: the "banner" section. */
public final class BannerConfig4 extends PrebidAdConfig {

    public BannerConfig4(@Nullable JSONObject config) {
        super(config, "banner");
    }
}
