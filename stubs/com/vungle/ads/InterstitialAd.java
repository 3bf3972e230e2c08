// Stand-in for the Vungle SDK class InterstitialAd (the ad service is not rebuilt).
package com.vungle.ads;

import android.content.Context;

public class InterstitialAd extends FullscreenAd {
    public InterstitialAd(Context context, String placementId) {
        super(context, placementId);
    }
}
