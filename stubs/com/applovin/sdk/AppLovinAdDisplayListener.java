// Stand-in for the AppLovin SDK's display listener (the ad service is not rebuilt): told when an ad's screen shows
// and when it hides, and whether the user watched the ad to its end.
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad, boolean watchedToEnd);
}
