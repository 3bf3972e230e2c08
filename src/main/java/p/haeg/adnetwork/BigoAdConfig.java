package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/** Config of Bigo native ads: the "native" section. */
public final class BigoAdConfig extends AdWebViewConfigHolder {

    public BigoAdConfig(@Nullable JSONObject config) {
        super(config, "native");
    }
}
