// Stand-in for BidMachine's adapter for Google Mobile Ads mediation (an ad service, not rebuilt): it holds the
// BidMachine ad that AdMob serves and shows it through BidMachine's own calls.
package com.google.ads.mediation.bidmachine;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.mediation.customevent.CustomEventAdapter;

import io.bidmachine.banner.BannerView;
import io.bidmachine.interstitial.InterstitialAd;
import io.bidmachine.interstitial.InterstitialListener;

public class BidMachineMediationAdapter extends CustomEventAdapter {
    private final Object ad;

    /** Holds a BannerView or an InterstitialAd. */
    public BidMachineMediationAdapter(Object ad) {
        this.ad = ad;
    }

    @Override
    public View getBannerView() {
        return ad instanceof BannerView ? (BannerView) ad : null;
    }

    @Override
    public void showAd(Activity activity, Callback callback) {
        ((InterstitialAd) ad).setListener(new InterstitialListener() {
            @Override
            public void onAdShown(InterstitialAd shown) {
                callback.onAdOpened();
            }

            @Override
            public void onAdClosed(InterstitialAd closed, boolean finished) {
                callback.onAdClosed();
            }
        }).show(activity);
    }
}
