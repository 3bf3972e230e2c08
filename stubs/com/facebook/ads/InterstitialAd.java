// Stand-in for the Audience Network SDK's interstitial (an ad service, not rebuilt); see FullscreenAd.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends FullscreenAd {
    public interface InterstitialAdListener {
        void onAdLoaded(InterstitialAd ad);

        /**
         * The error arrives here as a plain message string, while Audience Network's listener
         * receives an AdError object.
         */
        void onError(InterstitialAd ad, String message);

        void onInterstitialDisplayed(InterstitialAd ad);

        void onInterstitialDismissed(InterstitialAd ad);
    }

    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void loadAd(InterstitialAdListener listener) {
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
        if (listener != null) listener.onInterstitialDisplayed(this);
    }

    @Override
    void onClosed(boolean watched) {
        if (listener != null) listener.onInterstitialDismissed(this);
    }
}
