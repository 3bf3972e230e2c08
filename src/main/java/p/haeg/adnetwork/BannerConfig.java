package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * Reads the "banner" section of the config sources through AdConfigHolder2.
 */
public class BannerConfig extends AdConfigHolder2 {
    public BannerConfig(@Nullable JSONObject configSources) {
        super(configSources, "banner");
    }
}
