// Stand-in for Mintegral's adapter for Google Mobile Ads mediation (an ad service, not rebuilt): it serves a Google
// banner request with a Mintegral banner. The stand-in serves banners only.
package com.google.ads.mediation.mintegral;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.internal.FullScreenAd;
import com.google.android.gms.ads.mediation.MediationAdapter;
import com.mbridge.msdk.out.MBBannerView;

public class MintegralMediationAdapter implements MediationAdapter {
    private MBBannerView bannerView;

    @Override
    public View loadBannerAd(Context context, String creative) {
        bannerView = new MBBannerView(context, creative);
        return bannerView;
    }

    @Override
    public void loadAd(Context context, FullScreenAd ad, String creative) {
        throw new UnsupportedOperationException("The stand-in serves Mintegral banners only");
    }

    @Override
    public Bundle getCredentials() {
        Bundle credentials = new Bundle();
        credentials.putString("ad_unit_id", "mintegral-banner-unit");
        return credentials;
    }

    @Override
    public void showAd(Activity activity, FullScreenAd ad) {
        throw new UnsupportedOperationException("The stand-in serves Mintegral banners only");
    }
}
