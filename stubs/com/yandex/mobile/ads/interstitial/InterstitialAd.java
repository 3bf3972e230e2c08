// Stand-in for the Yandex Mobile Ads SDK's interstitial (an ad service, not rebuilt); see FullscreenAd.
package com.yandex.mobile.ads.interstitial;

import com.yandex.mobile.ads.base.FullscreenAd;

public class InterstitialAd extends FullscreenAd {
    private InterstitialAdEventListener listener;

    /** A loaded ad of the unit, serving the creative markup. */
    public InterstitialAd(String adUnitId, String markup) {
        super(adUnitId, markup);
    }

    public void setAdEventListener(InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onShown() {
        if (listener != null) listener.onAdShown();
    }

    @Override
    public void onDismissed(boolean watched) {
        if (listener != null) listener.onAdDismissed();
    }
}
