package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/** Config of Chartboost interstitial ads: the "interstitial" section. */
public final class ChartboostInterstitial extends AdWebViewConfigHolder {

    public ChartboostInterstitial(@Nullable JSONObject config) {
        super(config, "interstitial");
    }
}
