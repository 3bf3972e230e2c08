// Stand-in for the Yandex Mobile Ads SDK's interstitial listener (an ad service, not rebuilt).
package com.yandex.mobile.ads.interstitial;

public interface InterstitialAdEventListener {
    void onAdShown();

    void onAdDismissed();
}
