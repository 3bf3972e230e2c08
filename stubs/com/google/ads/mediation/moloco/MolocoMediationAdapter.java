// Stand-in for Moloco's adapter for Google Mobile Ads mediation (an ad service, not rebuilt): it holds the Moloco ad
// that AdMob serves and shows it through Moloco's own calls.
package com.google.ads.mediation.moloco;

import android.app.Activity;

import com.google.android.gms.ads.mediation.customevent.CustomEventAdapter;
import com.moloco.sdk.publisher.AdShowListener;
import com.moloco.sdk.publisher.FullscreenAd;

public class MolocoMediationAdapter extends CustomEventAdapter {
    private final FullscreenAd ad;

    public MolocoMediationAdapter(FullscreenAd ad) {
        this.ad = ad;
    }

    @Override
    public void showAd(Activity activity, Callback callback) {
        ad.show(new AdShowListener() {
            @Override
            public void onAdShowSuccess() {
                callback.onAdOpened();
            }

            @Override
            public void onUserRewarded() {
                callback.onUserEarnedReward();
            }

            @Override
            public void onAdHidden() {
                callback.onAdClosed();
            }
        });
    }
}
