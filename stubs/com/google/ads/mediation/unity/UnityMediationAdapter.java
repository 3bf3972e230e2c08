// Stand-in for Unity Ads' adapter for Google Mobile Ads mediation (an ad service, not rebuilt): it serves a Google
// banner request with a Unity banner. The stand-in serves banners only.
package com.google.ads.mediation.unity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.internal.FullScreenAd;
import com.google.android.gms.ads.mediation.MediationAdapter;
import com.unity3d.services.banners.BannerView;

public class UnityMediationAdapter implements MediationAdapter {
    private BannerView bannerView;

    @Override
    public View loadBannerAd(Context context, String creative) {
        bannerView = new BannerView(context, creative);
        return bannerView;
    }

    @Override
    public void loadAd(Context context, FullScreenAd ad, String creative) {
        throw new UnsupportedOperationException("The stand-in serves Unity banners only");
    }

    @Override
    public Bundle getCredentials() {
        Bundle credentials = new Bundle();
        credentials.putString("zoneId", "unity-banner-placement");
        return credentials;
    }

    @Override
    public void showAd(Activity activity, FullScreenAd ad) {
        throw new UnsupportedOperationException("The stand-in serves Unity banners only");
    }
}
