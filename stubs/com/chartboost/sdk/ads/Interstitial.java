// Stand-in for the Chartboost class Interstitial (the ad service is not rebuilt).
package com.chartboost.sdk.ads;

import com.chartboost.sdk.callbacks.AdCallback;

public class Interstitial extends FullscreenAd {
    public Interstitial(String location, AdCallback callback) {
        super(location, callback);
    }
}
