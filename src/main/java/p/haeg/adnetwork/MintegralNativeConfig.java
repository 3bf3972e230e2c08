package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/** Config of Mintegral native ads: its "native" section. */
public final class MintegralNativeConfig extends AdWebViewConfigHolder {

    public MintegralNativeConfig(@Nullable JSONObject config) {
        super(config, "native");
    }
}
