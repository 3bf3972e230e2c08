// Stand-in for Pangle's adapter for Google Mobile Ads mediation (an ad service, not rebuilt): it holds the Pangle ad
// that AdMob serves and shows it through Pangle's own calls.
package com.google.ads.mediation.pangle;

import android.app.Activity;
import android.view.View;

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventAdapter;

public class PangleMediationAdapter extends CustomEventAdapter {
    private final Object ad;

    /** Holds a PAGBannerAd, PAGInterstitialAd or PAGRewardedAd. */
    public PangleMediationAdapter(Object ad) {
        this.ad = ad;
    }

    @Override
    public View getBannerView() {
        return ad instanceof PAGBannerAd ? ((PAGBannerAd) ad).getBannerView() : null;
    }

    @Override
    public void showAd(Activity activity, Callback callback) {
        if (ad instanceof PAGRewardedAd) {
            PAGRewardedAd rewarded = (PAGRewardedAd) ad;
            rewarded.setAdInteractionListener(new PAGRewardedAdInteractionListener() {
                @Override
                public void onAdShowed() {
                    callback.onAdOpened();
                }

                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdDismissed() {
                    callback.onAdClosed();
                }

                @Override
                public void onUserEarnedReward() {
                    callback.onUserEarnedReward();
                }
            });
            rewarded.show(activity);
        } else if (ad instanceof PAGInterstitialAd) {
            PAGInterstitialAd interstitial = (PAGInterstitialAd) ad;
            interstitial.setAdInteractionListener(new PAGInterstitialAdInteractionListener() {
                @Override
                public void onAdShowed() {
                    callback.onAdOpened();
                }

                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdDismissed() {
                    callback.onAdClosed();
                }
            });
            interstitial.show(activity);
        }
    }
}
