// Stand-in for the Google Mobile Ads class RewardedAd (the ad service is not rebuilt).
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.internal.FullScreenAd;

/**
 * The reward here is always 10 coins, not the ad unit's own. It is paid once, to the listener
 * passed to the first show, when an ad watched to its end is dismissed.
 */
public class RewardedAd extends FullScreenAd {
    private final RewardItem rewardItem = RewardItem.coins();
    private OnUserEarnedRewardListener rewardListener;
    private boolean rewardDue;

    private RewardedAd(Context context, String adUnitId, String creative) {
        super(context, adUnitId, creative);
    }

    public static void load(Context context, String adUnitId, AdRequest request,
            RewardedAdLoadCallback callback) {
        load(context, adUnitId, request, callback, RewardedAd::new);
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
