package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails;

import org.json.JSONObject;

/** Config of Vungle rewarded ads: the "rewarded" section with its WebView poller ("poller"). */
public final class VungleRewardedConfig extends AdWebViewConfigHolder {

    @Nullable
    private final RefDynamicPollerConfigAdNetworksDetails dynamicPollerConfig;

    public VungleRewardedConfig(@Nullable JSONObject config) {
        super(config, "rewarded");
        dynamicPollerConfig = parseDetails("poller", RefDynamicPollerConfigAdNetworksDetails.class, null);
    }

    /** Null when the section has no "poller" entry; the WebView is then not polled for. */
    @Nullable
    public RefDynamicPollerConfigAdNetworksDetails getDynamicPollerConfig() {
        return dynamicPollerConfig;
    }
}
