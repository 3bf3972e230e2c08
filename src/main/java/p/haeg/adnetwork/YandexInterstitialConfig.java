package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/** Config of Yandex interstitial ads: the "interstitial" section read by YandexAdConfig. */
public final class YandexInterstitialConfig extends YandexAdConfig {

    public YandexInterstitialConfig(@Nullable JSONObject config) {
        super(config, "interstitial");
    }
}
