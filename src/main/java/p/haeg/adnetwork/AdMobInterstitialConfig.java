/*
 * Holds the AdMob interstitial reflection config. The parent handles the CID details; this class
 * narrows the JSON to its interstitial section and uses Gson to parse the tag and generic details
 * from it.
 */
package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

public class AdMobInterstitialConfig extends GamConfigHolder {

    public RefGenericConfigAdNetworksDetails genericDetails;

    public AdMobInterstitialConfig(@Nullable JSONObject config) {
        super(ReflectionId.ADMOB_INTERSTITIAL_CID, config, "interstitial");
        // Replaces json with the interstitial sub-object only when that key exists; otherwise
        // the value set by the parent stays.
        if (config != null && config.optJSONObject("interstitial") != null) {
            json = config.optJSONObject("interstitial");
        }
        parseConfig();
    }

    @Override
    public void parseConfig() {
        super.parseConfig();
        parseTagDetails();
        parseGenericDetails();
    }

    public RefGenericConfigAdNetworksDetails getGenericDetails() {
        return genericDetails;
    }

    public final void parseGenericDetails() {
        // A missing obj key yields an empty details object instead of null, so genericDetails is
        // non-null after parsing.
        JSONObject genericDetailsObj = json.optJSONObject("obj");
        if (genericDetailsObj == null) {
            this.genericDetails = new RefGenericConfigAdNetworksDetails();
        } else {
            this.genericDetails = gson.fromJson(genericDetailsObj.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }


    public final void parseTagDetails() {
        // Same fallback for tag: an absent tag gives an empty RefJsonConfigAdNetworksDetails.
        JSONObject details = json.optJSONObject("tag");
        if (details == null) {
            this.tagDetails = new RefJsonConfigAdNetworksDetails();
        } else {
            this.tagDetails = gson.fromJson(details.toString(), RefJsonConfigAdNetworksDetails.class);
        }

    }

}
