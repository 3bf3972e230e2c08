/*
 * InMobi banner config, read from the "banner" section of the given JSON.
 */
package p.haeg.adnetwork;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class InMobiBannerConfig extends AdWebViewConfigHolder {
    public InMobiBannerConfig(@Nullable JSONObject jsonObject) {
        super(jsonObject, "banner");
    }
}
