// Stand-in for BidMachine's adapter for Google Mobile Ads mediation (an ad service, not rebuilt): it loads the
// BidMachine ad that serves a Google ad request (a banner's view, or an interstitial that it shows through
// BidMachine's own calls, telling the Google ad when it showed and when it closed), or holds the native ad it served.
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

public class BidMachineMediationAdapter implements MediationAdapter {
    private BannerView bannerView;
    private InterstitialAd interstitialAd;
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
        interstitialAd = new InterstitialAd(context, creative);
    }

    @Override
    public Bundle getCredentials() {
        return new Bundle();
    }

    @Override
    public void showAd(Activity activity, FullScreenAd googleAd) {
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
