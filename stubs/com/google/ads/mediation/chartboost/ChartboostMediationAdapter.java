// Stand-in for Chartboost's adapter for Google Mobile Ads mediation (the ad service is not rebuilt): it loads the
// Chartboost ad that serves a Google banner, interstitial or rewarded ad at its location, shows a fullscreen one in
// Chartboost's screen and tells the Google ad when it showed, was watched and closed.
package com.google.ads.mediation.chartboost;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.chartboost.sdk.ads.Ad;
import com.chartboost.sdk.ads.Banner;
import com.chartboost.sdk.ads.FullscreenAd;
import com.chartboost.sdk.ads.Interstitial;
import com.chartboost.sdk.ads.Rewarded;
import com.chartboost.sdk.callbacks.AdCallback;
import com.google.android.gms.ads.internal.FullScreenAd;
import com.google.android.gms.ads.mediation.MediationAdapter;
import com.google.android.gms.ads.rewarded.RewardedAd;

public class ChartboostMediationAdapter implements MediationAdapter, AdCallback {
    private final String location;
    private Ad ad;
    private FullScreenAd showing;

    /** The adapter as the Google ad server configured it for a Chartboost location. */
    public ChartboostMediationAdapter(String location) {
        this.location = location;
    }

    @Override
    public void loadAd(Context context, FullScreenAd googleAd, String creative) {
        FullscreenAd fullscreen = googleAd instanceof RewardedAd ? new Rewarded(location, this) : new Interstitial(location, this);
        fullscreen.setCreative(creative);
        fullscreen.cache();
        ad = fullscreen;
    }

    @Override
    public View loadBannerAd(Context context, String creative) {
        Banner banner = new Banner(context, location, this);
        banner.setCreative(creative);
        banner.cache();
        banner.show();
        ad = banner;
        return banner;
    }

    @Override
    public Bundle getCredentials() {
        Bundle credentials = new Bundle();
        credentials.putString("location", location);
        return credentials;
    }

    @Override
    public void showAd(Activity activity, FullScreenAd googleAd) {
        showing = googleAd;
        ad.show();
    }

    @Override
    public void onAdLoaded(Ad loaded, boolean success) {
    }

    @Override
    public void onAdShown(Ad shown) {
        if (showing != null) showing.onShown();
    }

    @Override
    public void onImpressionRecorded(Ad shown) {
    }

    @Override
    public void onAdDismiss(Ad dismissed) {
        FullScreenAd closed = showing;
        showing = null;
        if (closed != null) closed.onDismissed();
    }

    @Override
    public void onRewardEarned(Ad rewarded, int reward) {
        if (showing != null) showing.onWatchedToEnd();
    }
}
