package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/** Config of Prebid native ads: its "native" section. */
public final class PrebidNativeConfig extends AdWebViewConfigHolder {

    public PrebidNativeConfig(@Nullable JSONObject config) {
        super(config, "native");
    }
}
