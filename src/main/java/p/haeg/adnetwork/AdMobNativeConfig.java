package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/** Config of AdMob native ads: the raw, core and prebid parts of its "native" section. */
public final class AdMobNativeConfig extends RawCorePrebidConfig {

    public AdMobNativeConfig(@Nullable JSONObject config) {
        super(config, "native");
    }
}
