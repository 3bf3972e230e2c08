package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;

import org.json.JSONObject;

/** Config of AppLovin and MAX banner ads: the ad JSON ("json") and the markup tag ("tag") of the "banner" section. */
public final class AppLovinBannerConfig extends RawCorePrebidConfig {

    private final RefJsonConfigAdNetworksDetails jsonConfig;
    private final RefStringConfigAdNetworksDetails details;

    public AppLovinBannerConfig(@Nullable JSONObject config) {
        super(config, "banner");
        jsonConfig = parseDetails("json", RefJsonConfigAdNetworksDetails.class, new RefJsonConfigAdNetworksDetails());
        details = parseDetails("tag", RefStringConfigAdNetworksDetails.class, new RefStringConfigAdNetworksDetails());
    }

    @NonNull
    public RefJsonConfigAdNetworksDetails getJsonConfig() {
        return jsonConfig;
    }

    /** The tag holding the markup: field key, length, depth and the pattern a real tag contains. */
    @NonNull
    public RefStringConfigAdNetworksDetails getDetails() {
        return details;
    }
}
