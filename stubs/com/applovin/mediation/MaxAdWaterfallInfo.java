// Stand-in for AppLovin MAX's waterfall info (the ad service is not rebuilt): the networks asked for an ad.
package com.applovin.mediation;

import java.util.List;

public class MaxAdWaterfallInfo {
    private final List<MaxNetworkResponseInfo> networkResponses;

    public MaxAdWaterfallInfo(List<MaxNetworkResponseInfo> networkResponses) {
        this.networkResponses = networkResponses;
    }

    public List<MaxNetworkResponseInfo> getNetworkResponses() {
        return networkResponses;
    }
}
