/*
 * Config holder for InMobi interstitial ads; FormatAdConfig parses the "interstitial" section.
 */
package p.haeg.adnetwork;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class InMobiAdapter extends FormatAdConfig {

    public InMobiAdapter(@Nullable JSONObject config) {
        super(config, "interstitial");

    }
}
