/*
 * Reads the "interstitial" section of a JSON config through AdWebViewConfigHolder, which also receives a
 * null object as is.
 */
package p.haeg.adnetwork;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class BigoInterstitialConfig extends AdWebViewConfigHolder {

    /**
     * Constructor for BigoInterstitialConfig.
     *
     * @param json The JSON data to parse.
     */
    public BigoInterstitialConfig(@Nullable JSONObject json) {
        super(json, "interstitial");
    }
}
