// Stand-in for the Google Mobile Ads interface MediationInterstitialAd (the ad service is not rebuilt).
package com.google.android.gms.ads.mediation;

import android.content.Context;

public interface MediationInterstitialAd {
    void showAd(Context context);
}
