// Stand-in for the Google Mobile Ads class AdManagerAdView (the ad service is not rebuilt).
package com.google.android.gms.ads.admanager;

import android.content.Context;

import com.google.android.gms.ads.AdView;

public class AdManagerAdView extends AdView {
    public AdManagerAdView(Context context) {
        super(context);
    }
}
