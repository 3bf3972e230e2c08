// Stand-in for the Google Mobile Ads class RewardedInterstitialAd (the ad service is not rebuilt).
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.internal.FullScreenAd;
import com.google.android.gms.ads.rewarded.RewardItem;

/**
 * As in RewardedAd, the reward is a fixed 10 coins rather than the ad unit's setting. Only the
 * first show's listener receives it, and only once, when a watched-through ad closes.
 */
public class RewardedInterstitialAd extends FullScreenAd {
    private final RewardItem rewardItem = RewardItem.coins();
    private OnUserEarnedRewardListener rewardListener;
    private boolean rewardDue;

    private RewardedInterstitialAd(Context context, String adUnitId, String creative) {
        super(context, adUnitId, creative);
    }

    public static void load(Context context, String adUnitId, AdRequest request,
            RewardedInterstitialAdLoadCallback callback) {
        load(context, adUnitId, request, callback, RewardedInterstitialAd::new);
    }

    public RewardItem getRewardItem() {
        return rewardItem;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        if (!isShown()) {
            rewardListener = listener;
            rewardDue = true;
        }
        showIn(activity);
    }

    @Override
    protected void onBeforeDismissed() {
        if (!rewardDue) {
            return;
        }
        rewardDue = false;
        OnUserEarnedRewardListener l = rewardListener;
        if (l != null) {
            l.onUserEarnedReward(rewardItem);
        }
    }
}
