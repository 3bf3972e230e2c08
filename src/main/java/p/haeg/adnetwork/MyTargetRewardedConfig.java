package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;

import org.json.JSONObject;

/** Config of myTarget rewarded ads: the "rewarded" section with its ExoPlayer poller and lookup. */
public final class MyTargetRewardedConfig extends AdWebViewConfigHolder {

    @Nullable
    private final RefDynamicPollerConfigAdNetworksDetails exoplayerPollerConfig;
    private final RefGenericConfigAdNetworksDetails playerConfig;

    public MyTargetRewardedConfig(@Nullable JSONObject config) {
        super(config, "rewarded");
        exoplayerPollerConfig = parseDetails("poller", RefDynamicPollerConfigAdNetworksDetails.class, null);
        playerConfig = parseDetails("player", RefGenericConfigAdNetworksDetails.class, new RefGenericConfigAdNetworksDetails());
    }

    /** Null when the section has no "poller" entry; the ExoPlayer is then not polled for. */
    @Nullable
    public RefDynamicPollerConfigAdNetworksDetails exoplayerPollerConfig() {
        return exoplayerPollerConfig;
    }

    /** Depth of the ExoPlayer under the ad. */
    @NonNull
    public RefGenericConfigAdNetworksDetails genericConfig() {
        return playerConfig;
    }
}
