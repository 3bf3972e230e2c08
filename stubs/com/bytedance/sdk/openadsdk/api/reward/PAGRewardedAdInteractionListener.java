// Stand-in for the Pangle SDK's rewarded ad listener (an ad service, not rebuilt).
package com.bytedance.sdk.openadsdk.api.reward;

public interface PAGRewardedAdInteractionListener {
    void onAdShowed();

    void onAdClicked();

    void onAdDismissed();

    void onUserEarnedReward();
}
