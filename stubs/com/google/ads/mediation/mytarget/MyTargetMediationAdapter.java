// Stand-in for myTarget's adapter for Google Mobile Ads mediation (an ad service, not rebuilt): it loads the
// myTarget banner view that serves a Google banner, or the myTarget interstitial or rewarded ad that serves a Google
// fullscreen ad, and shows it in myTarget's screen, telling the Google ad when it showed, when it was watched and when
// it closed.
package com.google.ads.mediation.mytarget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.internal.FullScreenAd;
import com.google.android.gms.ads.mediation.MediationAdapter;
import com.my.target.ads.InterstitialAd;
import com.my.target.ads.MyTargetView;
import com.my.target.ads.RewardedAd;
import com.my.target.core.AdBanner;

public class MyTargetMediationAdapter implements MediationAdapter, RewardedAd.RewardedAdListener,
        InterstitialAd.InterstitialAdListener {
    private final int slotId;
    private RewardedAd rewardedAd;
    private InterstitialAd interstitialAd;
    private FullScreenAd showing;

    /** The adapter as the Google ad server configured it for a myTarget slot. */
    public MyTargetMediationAdapter(int slotId) {
        this.slotId = slotId;
    }

    @Override
    public void loadAd(Context context, FullScreenAd ad, String creative) {
        if (!(ad instanceof com.google.android.gms.ads.rewarded.RewardedAd)) {
            interstitialAd = new InterstitialAd(slotId, context);
            interstitialAd.setListener(this);
            interstitialAd.setCreative(AdBanner.html(ad.getAdUnitId() + "-" + slotId, creative));
            interstitialAd.load();
            return;
        }
        rewardedAd = new RewardedAd(slotId, context);
        rewardedAd.setListener(this);
        rewardedAd.setCreative(AdBanner.html(ad.getAdUnitId() + "-" + slotId, creative));
        rewardedAd.load();
    }

    @Override
    public View loadBannerAd(Context context, String creative) {
        MyTargetView banner = new MyTargetView(context);
        banner.setSlotId(slotId);
        banner.setCreative(AdBanner.html("banner-" + slotId, creative));
        banner.load();
        return banner;
    }

    @Override
    public Bundle getCredentials() {
        Bundle credentials = new Bundle();
        credentials.putString("slotId", String.valueOf(slotId));
        return credentials;
    }

    @Override
    public void showAd(Activity activity, FullScreenAd ad) {
        showing = ad;
        if (interstitialAd != null) {
            interstitialAd.show();
        } else {
            rewardedAd.show();
        }
    }

    @Override
    public void onLoad(RewardedAd ad) {
    }

    @Override
    public void onNoAd(String reason, RewardedAd ad) {
    }

    @Override
    public void onDisplay(RewardedAd ad) {
        if (showing != null) showing.onShown();
    }

    @Override
    public void onReward(RewardedAd.Reward reward, RewardedAd ad) {
        if (showing != null) showing.onWatchedToEnd();
    }

    @Override
    public void onDismiss(RewardedAd ad) {
        dismissed();
    }

    @Override
    public void onLoad(InterstitialAd ad) {
    }

    @Override
    public void onNoAd(String reason, InterstitialAd ad) {
    }

    @Override
    public void onDisplay(InterstitialAd ad) {
        if (showing != null) showing.onShown();
    }

    @Override
    public void onDismiss(InterstitialAd ad) {
        dismissed();
    }

    private void dismissed() {
        FullScreenAd dismissed = showing;
        showing = null;
        if (dismissed != null) dismissed.onDismissed();
    }
}
