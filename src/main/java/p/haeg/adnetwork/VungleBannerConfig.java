/*
 * Reads the "banner" section of a possibly null Vungle config through AdWebViewConfigHolder.
 */
package p.haeg.adnetwork;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class VungleBannerConfig extends AdWebViewConfigHolder {

    public VungleBannerConfig(@Nullable JSONObject config) {
        super(config, "banner");
    }
}
