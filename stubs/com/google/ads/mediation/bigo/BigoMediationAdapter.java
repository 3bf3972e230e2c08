// Stand-in for Bigo's adapter for Google Mobile Ads mediation, a custom event (an ad service, not rebuilt): it loads
// the Bigo ad that serves a Google ad request (or holds the native ad it served) and shows a fullscreen one through
// Bigo's own calls, telling the Google ad when it showed, when it was watched and when it closed.
package com.google.ads.mediation.bigo;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.internal.FullScreenAd;
import com.google.android.gms.ads.mediation.customevent.CustomEventAdapter;
import com.google.android.gms.ads.rewarded.RewardedAd;

import sg.bigo.ads.api.Ad;
import sg.bigo.ads.api.BannerAd;
import sg.bigo.ads.api.InterstitialAd;
import sg.bigo.ads.api.NativeAd;
import sg.bigo.ads.api.RewardAdInteractionListener;
import sg.bigo.ads.api.RewardVideoAd;

public class BigoMediationAdapter extends CustomEventAdapter {
    private Ad ad;
    private NativeAd nativeAd;

    public BigoMediationAdapter() {
    }

    /** The adapter that served the given native ad. */
    public BigoMediationAdapter(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    public View loadBannerAd(Context context, String creative) {
        BannerAd banner = new BannerAd(context, creative);
        ad = banner;
        return banner.adView();
    }

    @Override
    public void loadAd(Context context, FullScreenAd googleAd, String creative) {
        ad = googleAd instanceof RewardedAd ? new RewardVideoAd(context, creative) : new InterstitialAd(context, creative);
    }

    @Override
    public void showAd(Activity activity, FullScreenAd googleAd) {
        ad.setAdInteractionListener(new RewardAdInteractionListener() {
            @Override
            public void onAdOpened() {
                googleAd.onShown();
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
                googleAd.onDismissed();
            }

            @Override
            public void onAdRewarded() {
                googleAd.onWatchedToEnd();
            }
        });
        ((InterstitialAd) ad).show();
    }
}
