/*
 * Config holder for Bigo rewarded ads; the parent reads the "rewarded" section.
 */
package p.haeg.adnetwork;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class BigoRewardedConfig extends AdWebViewConfigHolder {
    public BigoRewardedConfig(@Nullable JSONObject config) {
        super(config, "rewarded");
    }
}
