// Stand-in for AppLovin MAX's adapter for the AppLovin network (the ad service is not rebuilt): it loads the
// network's ad for a unit and keeps it per format until shown.
package com.applovin.mediation.adapters;

import com.applovin.sdk.AppLovinAd;

public class AppLovinMediationAdapter {
    private AppLovinAd loadedInterstitialAd;
    private AppLovinAd loadedRewardedAd;
    private AppLovinAd loadedAdViewAd;

    /** Loads the ad serving the creative for the unit's zone, in the format BANNER, INTERSTITIAL or REWARDED. */
    public AppLovinAd loadAd(String format, String adUnitId, String creative) {
        AppLovinAd ad = new AppLovinAd(adUnitId, "BANNER".equals(format) ? "BANNER" : "INTERSTITIAL",
                "REWARDED".equals(format), creative);
        if ("BANNER".equals(format)) {
            loadedAdViewAd = ad;
        } else if ("REWARDED".equals(format)) {
            loadedRewardedAd = ad;
        } else {
            loadedInterstitialAd = ad;
        }
        return ad;
    }
}
