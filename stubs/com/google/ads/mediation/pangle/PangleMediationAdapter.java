// Stand-in for Pangle's adapter for Google Mobile Ads mediation (an ad service, not rebuilt): it loads the Pangle ad
// that serves a Google ad request (a banner's view; a rewarded ad as a video) and shows a fullscreen one through
// Pangle's own calls, telling the Google ad when it showed, when it was watched and when it closed.
package com.google.ads.mediation.pangle;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener;
import com.google.android.gms.ads.internal.FullScreenAd;
import com.google.android.gms.ads.mediation.MediationAdapter;
import com.google.android.gms.ads.rewarded.RewardedAd;

public class PangleMediationAdapter implements MediationAdapter {
    private PAGBannerAd bannerAd;
    private PAGInterstitialAd interstitialAd;
    private PAGRewardedAd rewardedAd;

    @Override
    public View loadBannerAd(Context context, String creative) {
        bannerAd = new PAGBannerAd(context, "pangle-admob", creative);
        return bannerAd.getBannerView();
    }

    @Override
    public void loadAd(Context context, FullScreenAd googleAd, String creative) {
        if (googleAd instanceof RewardedAd) {
            rewardedAd = new PAGRewardedAd(creative, true);
        } else {
            interstitialAd = new PAGInterstitialAd(creative, false);
        }
    }

    @Override
    public Bundle getCredentials() {
        return new Bundle();
    }

    @Override
    public void showAd(Activity activity, FullScreenAd googleAd) {
        if (rewardedAd != null) {
            rewardedAd.setAdInteractionListener(new PAGRewardedAdInteractionListener() {
                @Override
                public void onAdShowed() {
                    googleAd.onShown();
                }

                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdDismissed() {
                    googleAd.onDismissed();
                }

                @Override
                public void onUserEarnedReward() {
                    googleAd.onWatchedToEnd();
                }
            });
            rewardedAd.show(activity);
        } else {
            interstitialAd.setAdInteractionListener(new PAGInterstitialAdInteractionListener() {
                @Override
                public void onAdShowed() {
                    googleAd.onShown();
                }

                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdDismissed() {
                    googleAd.onDismissed();
                }
            });
            interstitialAd.show(activity);
        }
    }
}
