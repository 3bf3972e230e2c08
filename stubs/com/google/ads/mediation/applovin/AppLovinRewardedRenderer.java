// Stand-in for the rewarded renderer of AppLovin's Google Mobile Ads adapter (the ad service is not rebuilt): it
// loads the rewarded AppLovin ad and keeps the loaded ads by zone, one per zone.
package com.google.ads.mediation.applovin;

import com.applovin.sdk.AppLovinAd;

import java.util.HashMap;
import java.util.Map;

public class AppLovinRewardedRenderer {
    private final Map<String, AppLovinAd> incentivizedAdsMap = new HashMap<>();
    private AppLovinAd rewardedAd;

    public void load(String zoneId, String creative) {
        rewardedAd = new AppLovinAd(zoneId, "INTERSTITIAL", true, creative);
        incentivizedAdsMap.put(zoneId, rewardedAd);
    }

    public AppLovinAd getAd() {
        return rewardedAd;
    }

    /** Stand-in only: whether an ad of the zone is still kept. */
    public boolean hasAd(String zoneId) {
        return incentivizedAdsMap.containsKey(zoneId);
    }
}
