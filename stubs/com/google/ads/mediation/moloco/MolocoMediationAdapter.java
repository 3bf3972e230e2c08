// Stand-in for Moloco's adapter for Google Mobile Ads mediation (an ad service, not rebuilt): it loads the Moloco ad
// that serves a Google fullscreen ad request and shows it through Moloco's own calls, telling the Google ad when it
// showed, when it was watched and when it closed.
package com.google.ads.mediation.moloco;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.internal.FullScreenAd;
import com.google.android.gms.ads.mediation.MediationAdapter;
import com.moloco.sdk.publisher.AdShowListener;
import com.moloco.sdk.publisher.FullscreenAd;

public class MolocoMediationAdapter implements MediationAdapter {
    private FullscreenAd ad;

    @Override
    public void loadAd(Context context, FullScreenAd googleAd, String creative) {
        ad = new FullscreenAd(context, creative);
    }

    @Override
    public Bundle getCredentials() {
        return new Bundle();
    }

    @Override
    public void showAd(Activity activity, FullScreenAd googleAd) {
        ad.show(new AdShowListener() {
            @Override
            public void onAdShowSuccess() {
                googleAd.onShown();
            }

            @Override
            public void onUserRewarded() {
                googleAd.onWatchedToEnd();
            }

            @Override
            public void onAdHidden() {
                googleAd.onDismissed();
            }
        });
    }
}
