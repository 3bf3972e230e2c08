package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;

import org.json.JSONObject;

/** Config of Pangle interstitials: AdNetworkConfig's "interstitial" parts and the markup lookup ("json"). */
public final class PangleInterstitialConfig extends AdNetworkConfig {

    private final RefGenericConfigAdNetworksDetails jsonDetails;

    public PangleInterstitialConfig(@Nullable JSONObject config) {
        super(config, "interstitial");
        JSONObject details = getJsonObject() == null ? null : getJsonObject().optJSONObject("json");
        jsonDetails = details == null ? new RefGenericConfigAdNetworksDetails() : getGson().fromJson(details.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    /** Where the ad's markup sits; jsonMD is its depth. */
    @NonNull
    public RefGenericConfigAdNetworksDetails getJsonDetails() {
        return jsonDetails;
    }
}
