package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/** Stats settings of interstitial ads: the "interstitial" section of a mediation config. */
public class InterstitialStats extends MediationConfigParser {
    public InterstitialStats(@Nullable JSONObject object) {
        super(object, "interstitial");
    }
}
