package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/** Config of GAM native ads: the creative-id data, JSON details and tag pattern of its "native" section. */
public final class GamNativeConfig extends GamConfigHolder {

    public GamNativeConfig(@Nullable JSONObject config) {
        super(ReflectionId.GAM_NATIVE_CID, config, "native");
        parseConfig();
    }

    @Override
    public void parseConfig() {
        super.parseConfig();
        parseTagDetails();
    }
}
