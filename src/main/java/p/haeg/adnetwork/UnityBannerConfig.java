package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;

import org.json.JSONObject;

/** Config of Unity Ads banners: its "banner" section, with the WebView entry and the markup lookup ("markup"). */
public final class UnityBannerConfig extends AdWebViewConfigHolder {

    private final RefGenericConfigAdNetworksDetails markupConfig;

    public UnityBannerConfig(@Nullable JSONObject config) {
        super(config, "banner");
        markupConfig = parseDetails("markup", RefGenericConfigAdNetworksDetails.class, new RefGenericConfigAdNetworksDetails());
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getMarkupConfig() {
        return markupConfig;
    }
}
