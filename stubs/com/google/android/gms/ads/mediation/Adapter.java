// Stand-in for the Google Mobile Ads class Adapter (the ad service is not rebuilt): what a network's mediation adapter
// implements. The stand-in ads load a mediated ad through the adapter whose class the request names.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

public abstract class Adapter {
    public void loadBannerAd(MediationAdConfiguration configuration, MediationAdLoadCallback<MediationBannerAd> callback) {
        callback.onFailure(unsupported());
    }

    public void loadInterstitialAd(MediationAdConfiguration configuration, MediationAdLoadCallback<MediationInterstitialAd> callback) {
        callback.onFailure(unsupported());
    }

    public void loadRewardedAd(MediationAdConfiguration configuration, MediationAdLoadCallback<MediationRewardedAd> callback) {
        callback.onFailure(unsupported());
    }

    private static AdError unsupported() {
        return new AdError(7, "The adapter does not serve this format.", "com.google.android.gms.ads");
    }
}
