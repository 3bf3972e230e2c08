package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/** Config of GAM interstitials: the creative-id data, JSON details and tag pattern of its "interstitial" section. */
public final class GamInterstitialConfig extends GamConfigHolder {

    public GamInterstitialConfig(@Nullable JSONObject config) {
        super(ReflectionId.GAM_INTERSTITIAL_CID, config, "interstitial");
        parseConfig();
    }

    @Override
    public void parseConfig() {
        super.parseConfig();
        parseTagDetails();
    }
}
