package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/** Config of InMobi native ads: the "native" section. */
public final class InMobiNativeConfig extends AdWebViewConfigHolder {

    public InMobiNativeConfig(@Nullable JSONObject config) {
        super(config, "native");
    }
}
