package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/** Stats settings of banner ads: the "banner" section of a mediation config. */
public class BannerStats extends MediationConfigParser {
    public BannerStats(@Nullable JSONObject object) {
        super(object, "banner");
    }
}
