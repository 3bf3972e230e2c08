// Stand-in for the myTarget ad SDK's interstitial ad (an ad service, not rebuilt): shown in MyTargetActivity, it
// tells its listener when it showed and when it closed.
package com.my.target.ads;

import android.content.Context;

import com.my.target.common.BaseAd;

public class InterstitialAd extends BaseAd {
    public interface InterstitialAdListener {
        void onLoad(InterstitialAd ad);

        void onNoAd(String reason, InterstitialAd ad);

        void onDisplay(InterstitialAd ad);

        void onDismiss(InterstitialAd ad);
    }

    private InterstitialAdListener listener;

    public InterstitialAd(int slotId, Context context) {
        super(slotId, context);
    }

    public void setListener(InterstitialAdListener listener) {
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
        if (listener != null) {
            listener.onDismiss(this);
        }
    }
}
