// Stand-in for the Pangle SDK's interstitial ad (an ad service, not rebuilt): shown in TTFullScreenVideoActivity.
package com.bytedance.sdk.openadsdk.api.interstitial;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.activity.TTFullScreenVideoActivity;
import com.bytedance.sdk.openadsdk.api.PAGFullScreenAd;

public class PAGInterstitialAd extends PAGFullScreenAd {
    private PAGInterstitialAdInteractionListener listener;

    /** The stand-in's own: an interstitial that serves the given creative, a video or not. */
    public PAGInterstitialAd(String creative, boolean video) {
        super(creative, video);
    }

    public void setAdInteractionListener(PAGInterstitialAdInteractionListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        showIn(activity, TTFullScreenVideoActivity.class);
    }

    @Override
    protected void onShowed() {
        if (listener != null) {
            listener.onAdShowed();
        }
    }

    @Override
    protected void onDismissed() {
        if (listener != null) {
            listener.onAdDismissed();
        }
    }
}
