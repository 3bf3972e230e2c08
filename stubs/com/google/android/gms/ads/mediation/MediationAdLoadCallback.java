// Stand-in for the Google Mobile Ads interface MediationAdLoadCallback (the ad service is not rebuilt).
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

public interface MediationAdLoadCallback<MediationAdT> {
    /** The network's ad loaded; answers where the adapter reports what the ad does next. */
    MediationAdCallback onSuccess(MediationAdT ad);

    void onFailure(AdError error);
}
