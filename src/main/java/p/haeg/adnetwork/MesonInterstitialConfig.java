package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/** Config of Meson interstitial ads: its "interstitial" section. */
public final class MesonInterstitialConfig extends AdWebViewConfigHolder {

    public MesonInterstitialConfig(@Nullable JSONObject config) {
        super(config, "interstitial");
    }
}
