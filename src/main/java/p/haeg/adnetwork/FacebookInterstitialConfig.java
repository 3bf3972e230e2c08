package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/** Config of Meta Audience Network interstitials: the "interstitial" section. */
public final class FacebookInterstitialConfig extends AdWebViewConfigHolder {

    public FacebookInterstitialConfig(@Nullable JSONObject config) {
        super(config, "interstitial");
    }
}
