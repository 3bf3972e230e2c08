// Stand-in for the Prebid Mobile SDK (an ad service, not rebuilt): an ad unit that fetches Prebid's bids for the
// app's ad server request. The bid response Prebid's server answers is the one handed through the stand-in's own
// setter; fetchDemand puts the winning bid's id on the request: GAM targeting ("hb_cache_id") on a GAM request
// builder, the mediation adapter's extra id on an AdMob extras bundle.
package org.prebid.mobile;

import android.os.Bundle;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;

import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.networking.BaseNetworkTask;

public abstract class AdUnit {
    private final String configId;
    private final String extrasKey;
    private String serverResponse;
    private BaseNetworkTask networkTask;
    private Bundle extras;

    protected AdUnit(String configId, String extrasKey) {
        this.configId = configId;
        this.extrasKey = extrasKey;
    }

    /** Stand-in only: the OpenRTB bid response Prebid's server answers for this ad unit. */
    public void setServerResponse(String json) {
        this.serverResponse = json;
    }

    public String getConfigId() {
        return configId;
    }

    /** Fetches the bids and puts the winning one's id on the request; answers that id, or null without a bid. */
    public String fetchDemand(Object request) {
        networkTask = new BaseNetworkTask(serverResponse);
        BidResponse response = serverResponse == null ? null : new BidResponse(serverResponse, new AdUnitConfiguration());
        if (response == null || response.getWinningBid() == null) {
            return null;
        }
        String id = response.getWinningBid().getImpId();
        if (request instanceof AdManagerAdRequest.Builder) {
            ((AdManagerAdRequest.Builder) request).addCustomTargeting("hb_cache_id", id);
        } else if (request instanceof Bundle) {
            extras = (Bundle) request;
            extras.putString(extrasKey, id);
        }
        return id;
    }
}
