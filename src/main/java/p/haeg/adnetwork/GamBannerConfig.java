/*
 * Builds the GAM banner config. It takes the "banner" object from the config sources when present,
 * then parses the base config followed by the "tag" details, which fall back to an empty details
 * object when "tag" is absent.
 */
package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

public class GamBannerConfig extends GamConfigHolder {

    public GamBannerConfig(@Nullable JSONObject configSources) {
        super(ReflectionId.GAM_BANNER_CID, null, null);
        // The banner section is set before parseConfig runs, because both parseConfig and
        // parseTagDetails read json.
        if (configSources != null && configSources.optJSONObject("banner") != null) {
            json = configSources.optJSONObject("banner");
        }
        parseConfig();
    }

    @Override
    public void parseConfig() {
        super.parseConfig();
        parseTagDetails();
    }

    public final void parseTagDetails() {
        JSONObject tagObject = json.optJSONObject("tag");
        if (tagObject == null) {
            this.tagDetails = new RefJsonConfigAdNetworksDetails();
        } else {
            this.tagDetails = gson.fromJson(tagObject.toString(), RefJsonConfigAdNetworksDetails.class);
        }
    }

}
