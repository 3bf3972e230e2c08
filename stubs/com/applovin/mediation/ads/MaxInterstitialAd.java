// Stand-in for AppLovin MAX's interstitial (the ad service is not rebuilt); see MaxFullscreenAdImpl.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.impl.mediation.ads.MaxFullscreenAdImpl;
import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd {
    private final MaxFullscreenAdImpl impl;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        impl = new MaxFullscreenAdImpl(adUnitId, "INTERSTITIAL", activity);
    }

    public String getAdUnitId() {
        return impl.getAdUnitId();
    }

    public void setListener(MaxAdListener listener) {
        impl.setListener(listener);
    }

    /** Stand-in only: the creative markup the next loaded ad serves; null loads no fill. */
    public void setCreative(String creative) {
        impl.setCreative(creative);
    }

    public void loadAd() {
        impl.loadAd();
    }

    public boolean isReady() {
        return impl.isReady();
    }

    public void showAd() {
        impl.showAd();
    }
}
