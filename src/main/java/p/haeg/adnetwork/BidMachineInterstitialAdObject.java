package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails;

import org.json.JSONObject;

/** Config of BidMachine fullscreen ads: BidMachineAdObject plus the video player poller ("poller"). */
public final class BidMachineInterstitialAdObject extends BidMachineAdObject {

    @Nullable
    private final RefDynamicPollerConfigAdNetworksDetails dynamicPollerConfig;

    public BidMachineInterstitialAdObject(@Nullable JSONObject config, @NonNull String adFormat) {
        super(config, adFormat);
        dynamicPollerConfig = parseDetails("poller", RefDynamicPollerConfigAdNetworksDetails.class, null);
    }

    /** Null when the section has no "poller" entry; the player is then not polled for. */
    @Nullable
    public RefDynamicPollerConfigAdNetworksDetails getDynamicPollerConfig() {
        return dynamicPollerConfig;
    }
}
