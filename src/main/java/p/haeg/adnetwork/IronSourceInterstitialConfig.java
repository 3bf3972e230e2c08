package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/** Config of IronSource interstitial ads: the "interstitial" section. */
public final class IronSourceInterstitialConfig extends AdWebViewConfigHolder {

    public IronSourceInterstitialConfig(@Nullable JSONObject config) {
        super(config, "interstitial");
    }
}
