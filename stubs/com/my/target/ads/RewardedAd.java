// Stand-in for the myTarget ad SDK's rewarded ad (an ad service, not rebuilt): shown in MyTargetActivity, it pays
// its reward when the user watched it and closed it.
package com.my.target.ads;

import android.content.Context;

import com.my.target.common.BaseAd;
import com.my.target.common.MyTargetActivity;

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
        if (engine.banner == null) {
            return;
        }
        MyTargetActivity.show(context, new MyTargetActivity.FullscreenAd() {
            @Override
            public String getMarkup() {
                return engine.banner.getMarkup();
            }

            @Override
            public void onDisplayed() {
                if (listener != null) {
                    listener.onDisplay(RewardedAd.this);
                }
            }

            @Override
            public void onClosed(boolean watched) {
                if (listener != null && watched) {
                    listener.onReward(new Reward(), RewardedAd.this);
                }
                if (listener != null) {
                    listener.onDismiss(RewardedAd.this);
                }
            }
        });
    }
}
