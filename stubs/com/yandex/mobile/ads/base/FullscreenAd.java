// Stand-in for the shared part of the Yandex Mobile Ads SDK's fullscreen ads (InterstitialAd, RewardedAd; an ad
// service, not rebuilt): the loaded ad keeps the ad server's answer and shows its creative in AdActivity.
package com.yandex.mobile.ads.base;

import android.app.Activity;
import android.content.Intent;

import com.yandex.mobile.ads.common.AdActivity;

public abstract class FullscreenAd {
    private final String adUnitId;
    private final AdResponse adResponse;

    protected FullscreenAd(String adUnitId, String markup) {
        this.adUnitId = adUnitId;
        this.adResponse = new AdResponse(markup);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /** Opens AdActivity with this ad. */
    public void show(Activity activity) {
        AdActivity.pending = this;
        activity.startActivity(new Intent(activity, AdActivity.class));
    }

    public String getMarkup() {
        return adResponse.getMarkup();
    }

    public abstract void onShown();

    public abstract void onDismissed(boolean watched);
}
