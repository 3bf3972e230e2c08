package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * Reads the "banner" section of the config sources through AdWebViewConfigHolder.
 */
public class BannerConfig extends AdWebViewConfigHolder {
    public BannerConfig(@Nullable JSONObject configSources) {
        super(configSources, "banner");
    }
}
