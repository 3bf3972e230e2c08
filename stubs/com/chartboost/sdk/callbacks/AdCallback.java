// Stand-in for the Chartboost ad callbacks (the ad service is not rebuilt).
package com.chartboost.sdk.callbacks;

import com.chartboost.sdk.ads.Ad;

public interface AdCallback {
    /** The ad was cached (loaded), or failed to be when success is false. */
    void onAdLoaded(Ad ad, boolean success);

    void onAdShown(Ad ad);

    void onImpressionRecorded(Ad ad);

    void onAdDismiss(Ad ad);

    /** A rewarded ad was watched to its end. */
    void onRewardEarned(Ad ad, int reward);
}
