package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/** Config of myTarget interstitial ads: its "interstitial" section, whose "obj" entry locates the ad object. */
public final class MyTargetInterstitialConfig extends AdWebViewConfigHolder {

    public MyTargetInterstitialConfig(@Nullable JSONObject config) {
        super(config, "interstitial");
    }
}
