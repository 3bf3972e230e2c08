// Stand-in for the myTarget ad SDK's rewarded ad (an ad service, not rebuilt): shown in MyTargetActivity, it pays
// its reward when the user watched it and closed it.
package com.my.target.ads;

import android.content.Context;

import com.my.target.common.BaseAd;

public class RewardedAd extends BaseAd {
    public interface RewardedAdListener {
        void onLoad(RewardedAd ad);

        void onNoAd(String reason, RewardedAd ad);

        void onDisplay(RewardedAd ad);

        void onReward(Reward reward, RewardedAd ad);

        void onDismiss(RewardedAd ad);
    }

    public static final class Reward {
        public final String type = "default";
    }

    private RewardedAdListener listener;

    public RewardedAd(int slotId, Context context) {
        super(slotId, context);
    }

    public void setListener(RewardedAdListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLoad() {
        if (listener != null) {
            listener.onLoad(this);
        }
    }

    @Override
    protected void onNoAd(String reason) {
        if (listener != null) {
            listener.onNoAd(reason, this);
        }
    }

    public void show() {
        showInScreen();
    }

    @Override
    protected void onDisplay() {
        if (listener != null) {
            listener.onDisplay(this);
        }
    }

    @Override
    protected void onDismiss(boolean watched) {
        if (listener != null && watched) {
            listener.onReward(new Reward(), this);
        }
        if (listener != null) {
            listener.onDismiss(this);
        }
    }
}
