package p.haeg.adnetwork;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

/**
 * Config base keyed with "banner"; config may be null.
 */
public final class BannerConfig2 extends AdConfigHolder2 {

    public BannerConfig2(@Nullable JSONObject config) {
        super(config, "banner");
    }
}
