// Stand-in for the Chartboost interface Ad (the ad service is not rebuilt): a banner, interstitial or rewarded ad.
package com.chartboost.sdk.ads;

public interface Ad {
    String getLocation();

    void cache();

    void show();

    boolean isCached();
}
