// Stand-in for the Pangle SDK's rewarded ad (an ad service, not rebuilt): shown in TTRewardVideoActivity; its
// listener hears the reward only when the ad was watched and closed.
package com.bytedance.sdk.openadsdk.api.reward;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.activity.TTRewardVideoActivity;
import com.bytedance.sdk.openadsdk.api.PAGFullScreenAd;

public class PAGRewardedAd extends PAGFullScreenAd {
    private PAGRewardedAdInteractionListener listener;

    /** The stand-in's own: a rewarded ad that serves the given creative, a video or not. */
    public PAGRewardedAd(String creative, boolean video) {
        super(creative, video);
    }

    public void setAdInteractionListener(PAGRewardedAdInteractionListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        showIn(activity, TTRewardVideoActivity.class);
    }

    @Override
    protected void onShowed() {
        if (listener != null) {
            listener.onAdShowed();
        }
    }

    @Override
    protected void onWatchedAndClosed() {
        if (listener != null) {
            listener.onUserEarnedReward();
        }
    }

    @Override
    protected void onDismissed() {
        if (listener != null) {
            listener.onAdDismissed();
        }
    }
}
