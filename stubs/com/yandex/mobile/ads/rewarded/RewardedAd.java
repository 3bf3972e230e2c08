// Stand-in for the Yandex Mobile Ads SDK's rewarded ad (an ad service, not rebuilt); see FullscreenAd. It pays its
// reward when the user watched it and closed it.
package com.yandex.mobile.ads.rewarded;

import com.yandex.mobile.ads.base.FullscreenAd;

public class RewardedAd extends FullscreenAd {
    private RewardedAdEventListener listener;

    /** A loaded ad of the unit, serving the creative markup (a VAST video or HTML). */
    public RewardedAd(String adUnitId, String markup) {
        super(adUnitId, markup);
    }

    public void setAdEventListener(RewardedAdEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onShown() {
        if (listener != null) listener.onAdShown();
    }

    @Override
    public void onDismissed(boolean watched) {
        if (listener != null && watched) listener.onRewarded(new Reward());
        if (listener != null) listener.onAdDismissed();
    }
}
