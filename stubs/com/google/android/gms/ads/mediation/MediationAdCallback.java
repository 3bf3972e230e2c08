// Stand-in for the Google Mobile Ads mediation ad callbacks (the ad service is not rebuilt).
package com.google.android.gms.ads.mediation;

public interface MediationAdCallback {
    void onAdOpened();

    void reportAdImpression();

    void onAdClosed();

    /** A rewarded ad was watched to its end. */
    void onUserEarnedReward();
}
