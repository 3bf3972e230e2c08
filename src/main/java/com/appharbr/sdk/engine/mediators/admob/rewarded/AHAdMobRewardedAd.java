package com.appharbr.sdk.engine.mediators.admob.rewarded;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.rewarded.RewardedAd;

/**
 * The publisher's handle on an AdMob rewarded ad that the SDK watches: the SDK puts the loaded ad
 * here, and the game shows it from here.
 */
public class AHAdMobRewardedAd {
    @Nullable
    private RewardedAd rewardedAd;

    @Nullable
    public RewardedAd getAdMobRewardedAd() {
        return rewardedAd;
    }

    public void setRewardedAd(@Nullable RewardedAd rewardedAd) {
        this.rewardedAd = rewardedAd;
    }
}
