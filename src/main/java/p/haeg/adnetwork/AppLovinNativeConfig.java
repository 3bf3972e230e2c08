package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/** Config of AppLovin and MAX native ads: the raw, core and prebid parts of its "native" section. */
public final class AppLovinNativeConfig extends RawCorePrebidConfig {

    public AppLovinNativeConfig(@Nullable JSONObject config) {
        super(config, "native");
    }
}
