// Stand-in for Yandex's adapter for Google Mobile Ads mediation (an ad service, not rebuilt): it loads the Yandex
// interstitial or rewarded ad that serves a Google fullscreen ad and shows it in Yandex's screen, telling the
// Google ad when it showed, when it was watched and when it closed.
package com.google.ads.mediation.yandex;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.internal.FullScreenAd;
import com.google.android.gms.ads.mediation.MediationAdapter;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener;
import com.yandex.mobile.ads.rewarded.Reward;
import com.yandex.mobile.ads.rewarded.RewardedAd;
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener;

public class YandexMediationAdapter implements MediationAdapter, InterstitialAdEventListener, RewardedAdEventListener {
    private final String blockId;
    private InterstitialAd interstitialAd;
    private RewardedAd rewardedAd;
    private FullScreenAd showing;

    /** The adapter as the Google ad server configured it for a Yandex ad unit. */
    public YandexMediationAdapter(String blockId) {
        this.blockId = blockId;
    }

    @Override
    public void loadAd(Context context, FullScreenAd ad, String creative) {
        if (ad instanceof com.google.android.gms.ads.rewarded.RewardedAd) {
            rewardedAd = new RewardedAd(blockId, creative);
            rewardedAd.setAdEventListener(this);
        } else {
            interstitialAd = new InterstitialAd(blockId, creative);
            interstitialAd.setAdEventListener(this);
        }
    }

    @Override
    public Bundle getCredentials() {
        Bundle credentials = new Bundle();
        credentials.putString("blockID", blockId);
        return credentials;
    }

    @Override
    public void showAd(Activity activity, FullScreenAd ad) {
        showing = ad;
        if (rewardedAd != null) {
            rewardedAd.show(activity);
        } else {
            interstitialAd.show(activity);
        }
    }

    @Override
    public void onAdShown() {
        if (showing != null) showing.onShown();
    }

    @Override
    public void onRewarded(Reward reward) {
        if (showing != null) showing.onWatchedToEnd();
    }

    @Override
    public void onAdDismissed() {
        FullScreenAd dismissed = showing;
        showing = null;
        if (dismissed != null) dismissed.onDismissed();
    }
}
