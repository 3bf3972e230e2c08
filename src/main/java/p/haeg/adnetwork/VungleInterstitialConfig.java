package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails;

import org.json.JSONObject;

/** Config of Vungle interstitials: the "interstitial" section with its WebView poller ("poller"). */
public final class VungleInterstitialConfig extends AdWebViewConfigHolder {

    @Nullable
    private final RefDynamicPollerConfigAdNetworksDetails dynamicPollerConfig;

    public VungleInterstitialConfig(@Nullable JSONObject config) {
        super(config, "interstitial");
        dynamicPollerConfig = parseDetails("poller", RefDynamicPollerConfigAdNetworksDetails.class, null);
    }

    /** Null when the section has no "poller" entry; the WebView is then not polled for. */
    @Nullable
    public RefDynamicPollerConfigAdNetworksDetails getDynamicPollerConfig() {
        return dynamicPollerConfig;
    }
}
