/*
 * Reads the IronSource rewarded settings from the "rewarded" section of a JSON that may be null.
 * It parses two entries of that section once, in the constructor: "wv" into generic details and
 * "cid" into string details, each returned by its getter.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;

import org.json.JSONObject;

/** Config of IronSource rewarded ads: the "rewarded" section with its WebView and creative-id entries. */
public final class IronSourceRewardedConfig extends AdConfig {

    /**
     * Both fields are final and set only in the constructor, so each getter returns the same
     * object on every call.
     */
    private final RefGenericConfigAdNetworksDetails webViewConfig;
    private final RefStringConfigAdNetworksDetails adConfig;

    public IronSourceRewardedConfig(@Nullable JSONObject config) {
        super(config, "rewarded");
        webViewConfig = parseDetails("wv", RefGenericConfigAdNetworksDetails.class, new RefGenericConfigAdNetworksDetails());
        adConfig = parseDetails("cid", RefStringConfigAdNetworksDetails.class, new RefStringConfigAdNetworksDetails());
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getWebViewConfig() {
        return webViewConfig;
    }

    @NonNull
    public RefStringConfigAdNetworksDetails getAdConfig() {
        return adConfig;
    }
}
