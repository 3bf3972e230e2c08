// Stand-in for Bigo's adapter for Google Mobile Ads mediation (an ad service, not rebuilt): it holds the Bigo ad that
// AdMob serves and shows it through Bigo's own calls.
package com.google.ads.mediation.bigo;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.mediation.customevent.CustomEventAdapter;

import sg.bigo.ads.api.Ad;
import sg.bigo.ads.api.BannerAd;
import sg.bigo.ads.api.InterstitialAd;
import sg.bigo.ads.api.RewardAdInteractionListener;

public class BigoMediationAdapter extends CustomEventAdapter {
    private final Ad ad;

    public BigoMediationAdapter(Ad ad) {
        this.ad = ad;
    }

    @Override
    public View getBannerView() {
        return ad instanceof BannerAd ? ((BannerAd) ad).adView() : null;
    }

    @Override
    public void showAd(Activity activity, Callback callback) {
        ad.setAdInteractionListener(new RewardAdInteractionListener() {
            @Override
            public void onAdOpened() {
                callback.onAdOpened();
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
                callback.onAdClosed();
            }

            @Override
            public void onAdRewarded() {
                callback.onUserEarnedReward();
            }
        });
        ((InterstitialAd) ad).show();
    }
}
