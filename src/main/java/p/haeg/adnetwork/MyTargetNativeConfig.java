package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/** Config of myTarget native ads: its "native" section. */
public final class MyTargetNativeConfig extends AdWebViewConfigHolder {

    public MyTargetNativeConfig(@Nullable JSONObject config) {
        super(config, "native");
    }
}
