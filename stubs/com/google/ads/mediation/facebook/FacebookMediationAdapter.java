// Stand-in for Meta Audience Network's adapter for Google Mobile Ads mediation (an ad service, not rebuilt): it
// loads the Audience Network interstitial or rewarded video that serves a Google fullscreen ad and shows it in
// Audience Network's screen, telling the Google ad when it showed, when it was watched and when it closed.
package com.google.ads.mediation.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.RewardedVideoAd;
import com.google.android.gms.ads.internal.FullScreenAd;
import com.google.android.gms.ads.mediation.MediationAdapter;
import com.google.android.gms.ads.rewarded.RewardedAd;

public class FacebookMediationAdapter implements MediationAdapter {
    private final String placementId;
    private InterstitialAd interstitialAd;
    private RewardedVideoAd rewardedVideoAd;
    private FullScreenAd showing;

    /** The adapter as the Google ad server configured it for an Audience Network placement. */
    public FacebookMediationAdapter(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public void loadAd(Context context, FullScreenAd ad, String creative) {
        if (ad instanceof RewardedAd) {
            rewardedVideoAd = new RewardedVideoAd(context, placementId);
            rewardedVideoAd.setCreative(creative);
            rewardedVideoAd.loadAd(new RewardedVideoAd.RewardedVideoAdListener() {
                @Override
                public void onAdLoaded(RewardedVideoAd loaded) {
                }

                @Override
                public void onError(RewardedVideoAd failed, String message) {
                }

                @Override
                public void onLoggingImpression(RewardedVideoAd shown) {
                    if (showing != null) showing.onShown();
                }

                @Override
                public void onRewardedVideoCompleted() {
                    if (showing != null) showing.onWatchedToEnd();
                }

                @Override
                public void onRewardedVideoClosed() {
                    dismissed();
                }
            });
        } else {
            interstitialAd = new InterstitialAd(context, placementId);
            interstitialAd.setCreative(creative);
            interstitialAd.loadAd(new InterstitialAd.InterstitialAdListener() {
                @Override
                public void onAdLoaded(InterstitialAd loaded) {
                }

                @Override
                public void onError(InterstitialAd failed, String message) {
                }

                @Override
                public void onInterstitialDisplayed(InterstitialAd shown) {
                    if (showing != null) showing.onShown();
                }

                @Override
                public void onInterstitialDismissed(InterstitialAd closed) {
                    dismissed();
                }
            });
        }
    }

    private void dismissed() {
        FullScreenAd ad = showing;
        showing = null;
        if (ad != null) ad.onDismissed();
    }

    @Override
    public Bundle getCredentials() {
        Bundle credentials = new Bundle();
        credentials.putString("placement_id", placementId);
        return credentials;
    }

    @Override
    public void showAd(Activity activity, FullScreenAd ad) {
        showing = ad;
        if (rewardedVideoAd != null) {
            rewardedVideoAd.show();
        } else {
            interstitialAd.show();
        }
    }
}
