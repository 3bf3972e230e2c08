// Stand-in for the BidMachine SDK's rewarded listener (an ad service, not rebuilt).
package io.bidmachine.rewarded;

public interface RewardedListener {
    void onAdShown(RewardedAd ad);

    void onAdRewarded(RewardedAd ad);

    void onAdClosed(RewardedAd ad, boolean finished);
}
