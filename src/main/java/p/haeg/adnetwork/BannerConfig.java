package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * Reads the "banner" section of the config sources through ConfigBase.
 */
public class BannerConfig extends ConfigBase {
    public BannerConfig(@Nullable JSONObject configSources) {
        super(configSources, "banner");
    }
}
