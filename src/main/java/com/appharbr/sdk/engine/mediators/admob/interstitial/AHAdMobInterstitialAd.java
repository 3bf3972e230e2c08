package com.appharbr.sdk.engine.mediators.admob.interstitial;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.interstitial.InterstitialAd;

/**
 * The publisher's handle on an AdMob interstitial that the SDK watches: the SDK puts the loaded ad
 * here, and the game shows it from here.
 */
public class AHAdMobInterstitialAd {
    @Nullable
    private InterstitialAd interstitialAd;

    @Nullable
    public InterstitialAd getAdMobInterstitialAd() {
        return interstitialAd;
    }

    public void setInterstitialAd(@Nullable InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    public void releaseResources() {
        interstitialAd = null;
    }
}
