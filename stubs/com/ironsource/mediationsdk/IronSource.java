// Stand-in for IronSource's SDK entry class (the ad network's SDK is not rebuilt): only the ad-unit
// kinds, which key the adapters of its mediation.
package com.ironsource.mediationsdk;

public class IronSource {
    public enum AD_UNIT {
        REWARDED_VIDEO,
        INTERSTITIAL
    }
}
