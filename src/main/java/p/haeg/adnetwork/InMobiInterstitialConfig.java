/*
 * Config holder for InMobi interstitial ads; FormatAdConfig parses the "interstitial" section.
 */
package p.haeg.adnetwork;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class InMobiInterstitialConfig extends FormatAdConfig {

    public InMobiInterstitialConfig(@Nullable JSONObject config) {
        super(config, "interstitial");

    }
}
