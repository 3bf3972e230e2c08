/*
 * Holds the interstitial config that the parent reads from the "interstitial" section of the given
 * JSON. Four sub-entries are parsed into typed details, one each for the creative's WebView, the
 * activity, the audio track and the dynamic poller. All four are parsed once in the constructor
 * and kept in final fields. The getters only return those instances.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;

import org.json.JSONObject;

/** Config of AppLovin and MAX interstitials: WebView, activity, audio-track and poller entries of "interstitial". */
public final class AppLovinInterstitialConfig extends RawCorePrebidConfig {

    private final RefGenericConfigAdNetworksDetails webViewConfig;
    private final RefGenericConfigAdNetworksDetails activityConfig;
    private final RefStringConfigAdNetworksDetails audioTrackConfig;
    private final RefDynamicPollerConfigAdNetworksDetails pollingConfig;

    public AppLovinInterstitialConfig(@Nullable JSONObject config) {
        super(config, "interstitial");
        // The "wv" and "poller" keys match the ones the rewarded config reads from its own
        // section. Each parseDetails call gets a fresh default instance of the same details class.
        webViewConfig = parseDetails("wv", RefGenericConfigAdNetworksDetails.class, new RefGenericConfigAdNetworksDetails());
        activityConfig = parseDetails("activity", RefGenericConfigAdNetworksDetails.class, new RefGenericConfigAdNetworksDetails());
        audioTrackConfig = parseDetails("audio", RefStringConfigAdNetworksDetails.class, new RefStringConfigAdNetworksDetails());
        pollingConfig = parseDetails("poller", RefDynamicPollerConfigAdNetworksDetails.class, new RefDynamicPollerConfigAdNetworksDetails());
    }

    /**
     * The same object is returned on every call. A changed config is seen only through a newly
     * built config instance, not through this one.
     */
    @NonNull
    public RefGenericConfigAdNetworksDetails getWebViewConfig() {
        return webViewConfig;
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getActivityConfig() {
        return activityConfig;
    }

    @NonNull
    public RefStringConfigAdNetworksDetails getAudioTrackConfig() {
        return audioTrackConfig;
    }

    @NonNull
    public RefDynamicPollerConfigAdNetworksDetails getPollingConfig() {
        // The poller details supply an initial delay, a timeout and a delay multiplier. The
        // rewarded adapter in this code feeds the same fields of its own config into a
        // PollerConfig.
        return pollingConfig;
    }
}
