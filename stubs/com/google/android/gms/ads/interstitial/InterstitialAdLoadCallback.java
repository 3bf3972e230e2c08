// Stand-in for the Google Mobile Ads class InterstitialAdLoadCallback (the ad service is not rebuilt).
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {
}
