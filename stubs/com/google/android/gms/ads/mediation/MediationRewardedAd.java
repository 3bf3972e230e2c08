// Stand-in for the Google Mobile Ads interface MediationRewardedAd (the ad service is not rebuilt).
package com.google.android.gms.ads.mediation;

import android.content.Context;

public interface MediationRewardedAd {
    void showAd(Context context);
}
