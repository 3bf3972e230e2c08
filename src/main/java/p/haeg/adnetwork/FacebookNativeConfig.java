/*
 * Reads the "native" section of an ad network's config into a details object. The constructor
 * picks the section, then parseNetworkData maps its "data" object with Gson, or uses a
 * default-built details object when "data" is missing, so getNetworkDetails has a value once
 * construction finishes.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;

import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class FacebookNativeConfig {
    public final Gson gson = new GsonBuilder().create();
    public JSONObject nativeData = new JSONObject();
    public RefJsonConfigAdNetworksDetails networkDetails;

    public FacebookNativeConfig(JSONObject configObject) {
        // Without a "native" object, nativeData stays an empty object and the defaults below apply.
        if (configObject != null && configObject.optJSONObject("native") != null) {
            nativeData = configObject.optJSONObject("native");
        }
        parseNetworkData();
    }

    public final void parseNetworkData() {
        JSONObject dataObject = this.nativeData.optJSONObject("data");

        if (dataObject == null) {
            this.networkDetails = new RefJsonConfigAdNetworksDetails();
            return;
        }

        // The org.json object is turned back into text so that Gson can map it onto the details
        // class field by field.
        this.networkDetails = gson.fromJson(dataObject.toString(), RefJsonConfigAdNetworksDetails.class);
    }

    @NonNull
    public RefJsonConfigAdNetworksDetails getNetworkDetails() {
        return this.networkDetails;
    }
}
