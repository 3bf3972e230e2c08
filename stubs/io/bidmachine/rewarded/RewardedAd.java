// Stand-in for the BidMachine SDK's rewarded ad (an ad service, not rebuilt): a video shown in VastActivity; its
// listener hears the reward only when the ad was watched and closed.
package io.bidmachine.rewarded;

import android.app.Activity;
import android.content.Context;

import com.explorestack.iab.vast.activity.VastActivity;

import io.bidmachine.BidMachineAd;
import io.bidmachine.CreativeFormat;

public class RewardedAd extends BidMachineAd<RewardedAd, Object, Object, Object, Object, RewardedListener> {
    private RewardedListener listener;

    /** The stand-in's own: a rewarded ad that serves the given creative. */
    public RewardedAd(Context context, String creative) {
        super(context, creative, CreativeFormat.Video);
    }

    public RewardedAd setListener(RewardedListener listener) {
        this.listener = listener;
        return this;
    }

    public void show(Activity activity) {
        VastActivity.open(activity, getWebView(), watched -> {
            if (listener != null) {
                if (watched) {
                    listener.onAdRewarded(this);
                }
                listener.onAdClosed(this, watched);
            }
        });
        if (listener != null) {
            listener.onAdShown(this);
        }
    }
}
