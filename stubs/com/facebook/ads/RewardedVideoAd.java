// Stand-in for the Audience Network SDK's rewarded video (an ad service, not rebuilt); see FullscreenAd. It pays
// its reward when the user watched it and closed it.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends FullscreenAd {
    public interface RewardedVideoAdListener {
        void onAdLoaded(RewardedVideoAd ad);

        void onError(RewardedVideoAd ad, String message);

        void onLoggingImpression(RewardedVideoAd ad);

        void onRewardedVideoCompleted();

        void onRewardedVideoClosed();
    }

    private RewardedVideoAdListener listener;

    public RewardedVideoAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void loadAd(RewardedVideoAdListener listener) {
        this.listener = listener;
        loadAd();
    }

    @Override
    void onLoaded() {
        if (listener != null) listener.onAdLoaded(this);
    }

    @Override
    void onError(String message) {
        if (listener != null) listener.onError(this, message);
    }

    @Override
    void onDisplayed() {
        if (listener != null) listener.onLoggingImpression(this);
    }

    @Override
    void onClosed(boolean watched) {
        if (listener != null && watched) listener.onRewardedVideoCompleted();
        if (listener != null) listener.onRewardedVideoClosed();
    }
}
