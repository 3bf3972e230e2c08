package com.appharbr.sdk.engine.mediators.admob.rewardedinterstitial;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;

/**
 * The publisher's holder of an AdMob rewarded-interstitial ad watched by the SDK: the publisher
 * creates it and hands it to the SDK, and the SDK's wrapper keeps the loaded ad in it.
 */
public class AHAdmobRewardedInterstitialAd {
    @Nullable
    private RewardedInterstitialAd rewardedInterstitialAd;

    /** The loaded ad, or null before the load and after the ad is dismissed. */
    @Nullable
    public RewardedInterstitialAd getRewardedInterstitialAd() {
        return rewardedInterstitialAd;
    }

    public void setRewardedInterstitialAd(@Nullable RewardedInterstitialAd rewardedInterstitialAd) {
        this.rewardedInterstitialAd = rewardedInterstitialAd;
    }
}
