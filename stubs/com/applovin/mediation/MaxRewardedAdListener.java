// Stand-in for AppLovin MAX's rewarded ad listener (the ad service is not rebuilt).
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {
    void onUserRewarded(MaxAd ad, MaxReward reward);
}
