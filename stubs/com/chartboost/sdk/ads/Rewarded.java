// Stand-in for the Chartboost class Rewarded (the ad service is not rebuilt): the reward is earned only when the user
// watched the ad to its end and closed it.
package com.chartboost.sdk.ads;

import com.chartboost.sdk.callbacks.AdCallback;

public class Rewarded extends FullscreenAd {
    public Rewarded(String location, AdCallback callback) {
        super(location, callback);
    }
}
