// Stand-in for the Google Mobile Ads interface MediationBannerAd (the ad service is not rebuilt).
package com.google.android.gms.ads.mediation;

import android.view.View;

public interface MediationBannerAd {
    View getView();
}
