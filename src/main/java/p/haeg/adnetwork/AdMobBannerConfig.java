package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/** Config of AdMob banner ads: the raw, core and prebid parts of its "banner" section. */
public final class AdMobBannerConfig extends RawCorePrebidConfig {

    public AdMobBannerConfig(@Nullable JSONObject config) {
        super(config, "banner");
    }
}
