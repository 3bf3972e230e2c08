package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/** Config of Mintegral interstitial ads: the "interstitial" section. */
public final class MintegralInterstitialConfig extends AdWebViewConfigHolder {

    public MintegralInterstitialConfig(@Nullable JSONObject config) {
        super(config, "interstitial");
    }
}
