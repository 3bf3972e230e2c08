// Stand-in for BidMachine's adapter for Google Mobile Ads mediation (an ad service, not rebuilt): it loads the
// BidMachine ad that serves a Google ad request (a banner's view, or an interstitial that it shows through
// BidMachine's own calls, telling the Google ad when it showed and when it closed; a rewarded video also when it was
// watched), or holds the native ad it served.
package com.google.ads.mediation.bidmachine;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.internal.FullScreenAd;
import com.google.android.gms.ads.mediation.MediationAdapter;

import io.bidmachine.banner.BannerView;
import io.bidmachine.interstitial.InterstitialAd;
import io.bidmachine.interstitial.InterstitialListener;
import io.bidmachine.nativead.NativeAd;
import io.bidmachine.rewarded.RewardedAd;
import io.bidmachine.rewarded.RewardedListener;

public class BidMachineMediationAdapter implements MediationAdapter {
    private BannerView bannerView;
    private InterstitialAd interstitialAd;
    private RewardedAd rewardedAd;
    private NativeAd nativeAd;

    public BidMachineMediationAdapter() {
    }

    /** The adapter that served the given native ad. */
    public BidMachineMediationAdapter(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    public View loadBannerAd(Context context, String creative) {
        bannerView = new BannerView(context, creative);
        return bannerView;
    }

    @Override
    public void loadAd(Context context, FullScreenAd googleAd, String creative) {
        if (googleAd instanceof com.google.android.gms.ads.rewarded.RewardedAd) {
            rewardedAd = new RewardedAd(context, creative);
        } else {
            interstitialAd = new InterstitialAd(context, creative);
        }
    }

    @Override
    public Bundle getCredentials() {
        return new Bundle();
    }

    @Override
    public void showAd(Activity activity, FullScreenAd googleAd) {
        if (rewardedAd != null) {
            rewardedAd.setListener(new RewardedListener() {
                @Override
                public void onAdShown(RewardedAd shown) {
                    googleAd.onShown();
                }

                @Override
                public void onAdRewarded(RewardedAd rewarded) {
                    googleAd.onWatchedToEnd();
                }

                @Override
                public void onAdClosed(RewardedAd closed, boolean finished) {
                    googleAd.onDismissed();
                }
            }).show(activity);
            return;
        }
        interstitialAd.setListener(new InterstitialListener() {
            @Override
            public void onAdShown(InterstitialAd shown) {
                googleAd.onShown();
            }

            @Override
            public void onAdClosed(InterstitialAd closed, boolean finished) {
                googleAd.onDismissed();
            }
        }).show(activity);
    }
}
