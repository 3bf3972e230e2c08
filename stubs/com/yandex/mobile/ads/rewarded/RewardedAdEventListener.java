// Stand-in for the Yandex Mobile Ads SDK's rewarded listener (an ad service, not rebuilt).
package com.yandex.mobile.ads.rewarded;

public interface RewardedAdEventListener {
    void onAdShown();

    void onRewarded(Reward reward);

    void onAdDismissed();
}
