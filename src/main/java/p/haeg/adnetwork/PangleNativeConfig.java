package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/** Config of Pangle native ads: the AdNetworkConfig parts of the "native" section. */
public final class PangleNativeConfig extends AdNetworkConfig {

    public PangleNativeConfig(@Nullable JSONObject config) {
        super(config, "native");
    }
}
