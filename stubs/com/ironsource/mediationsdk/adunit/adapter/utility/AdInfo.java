// Stand-in for IronSource's AdInfo (the ad network's SDK is not rebuilt): what LevelPlay tells the game of an ad,
// taken from the impression data of the network instance that serves it.
package com.ironsource.mediationsdk.adunit.adapter.utility;

import com.ironsource.mediationsdk.impressionData.ImpressionData;

public class AdInfo {
    private final ImpressionData impressionData;

    public AdInfo(ImpressionData impressionData) {
        this.impressionData = impressionData;
    }

    public String getAuctionId() {
        return impressionData.getAuctionId();
    }

    public String getAdUnit() {
        return impressionData.getAdUnit();
    }

    public String getAdNetwork() {
        return impressionData.getAdNetwork();
    }

    public String getInstanceName() {
        return impressionData.getInstanceName();
    }

    public String getInstanceId() {
        return impressionData.getInstanceId();
    }

    @Override
    public String toString() {
        return impressionData.toString();
    }
}
