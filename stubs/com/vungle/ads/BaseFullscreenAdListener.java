// Stand-in for the Vungle SDK's listener of a fullscreen ad (the ad service is not rebuilt).
package com.vungle.ads;

public interface BaseFullscreenAdListener {
    void onAdStart(BaseAd ad);

    void onAdEnd(BaseAd ad);

    /** Rewarded ads only: the user watched the ad and closed it. */
    void onAdRewarded(BaseAd ad);
}
