package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;

import org.json.JSONObject;

/** Config of AppLovin and MAX rewarded ads: WebView, cached-ad rules and poller entries of "rewarded". */
public final class AppLovinRewardedConfig extends RawCorePrebidConfig {

    private final RefGenericConfigAdNetworksDetails webViewConfig;
    private final RefStringConfigAdNetworksDetails rewardedAdRefString;
    private final RefDynamicPollerConfigAdNetworksDetails pollingConfig;

    public AppLovinRewardedConfig(@Nullable JSONObject config) {
        super(config, "rewarded");
        webViewConfig = parseDetails("wv", RefGenericConfigAdNetworksDetails.class, new RefGenericConfigAdNetworksDetails());
        rewardedAdRefString = parseDetails("rules", RefStringConfigAdNetworksDetails.class, new RefStringConfigAdNetworksDetails());
        pollingConfig = parseDetails("poller", RefDynamicPollerConfigAdNetworksDetails.class, new RefDynamicPollerConfigAdNetworksDetails());
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getWebViewConfig() {
        return webViewConfig;
    }

    /** Where the mediator keeps the loaded AppLovin ad: the renderer or adapter depth and its map field key. */
    @NonNull
    public RefStringConfigAdNetworksDetails getRewardedAdRefString() {
        return rewardedAdRefString;
    }

    @NonNull
    public RefDynamicPollerConfigAdNetworksDetails getPollingConfig() {
        return pollingConfig;
    }
}
