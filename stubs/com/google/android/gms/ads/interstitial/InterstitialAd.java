// Stand-in for the Google Mobile Ads class InterstitialAd (the ad service is not rebuilt).
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.internal.FullScreenAd;

public class InterstitialAd extends FullScreenAd {
    private InterstitialAd(Context context, String adUnitId, String creative) {
        super(context, adUnitId, creative);
    }

    public static void load(Context context, String adUnitId, AdRequest request,
            InterstitialAdLoadCallback callback) {
        load(context, adUnitId, request, callback, InterstitialAd::new);
    }

    public void show(Activity activity) {
        showIn(activity);
    }
}
