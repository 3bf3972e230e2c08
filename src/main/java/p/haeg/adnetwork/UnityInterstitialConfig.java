package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/** Config of Unity Ads interstitials: the "interstitial" section. */
public final class UnityInterstitialConfig extends AdWebViewConfigHolder {

    public UnityInterstitialConfig(@Nullable JSONObject config) {
        super(config, "interstitial");
    }
}
