package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;

import org.json.JSONObject;

/** Config of Pangle rewarded ads: AdNetworkConfig's "rewarded" parts and the markup lookup ("json"). */
public final class PangleRewardedConfig extends AdNetworkConfig {

    private final RefGenericConfigAdNetworksDetails jsonDetails;

    public PangleRewardedConfig(@Nullable JSONObject config) {
        super(config, "rewarded");
        JSONObject details = getJsonObject() == null ? null : getJsonObject().optJSONObject("json");
        jsonDetails = details == null ? new RefGenericConfigAdNetworksDetails() : getGson().fromJson(details.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    /** Where the ad's markup sits; jsonMD is its depth. */
    @NonNull
    public RefGenericConfigAdNetworksDetails getJsonDetails() {
        return jsonDetails;
    }
}
