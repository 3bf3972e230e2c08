// Stand-in for InMobi's mediation adapter for Google Mobile Ads (the ad service is not rebuilt): it holds the InMobi
// native ad it served to Google's SDK.
package com.google.ads.mediation.inmobi;

import com.inmobi.ads.InMobiNative;

public class InMobiMediationAdapter {
    private final InMobiNative nativeAd;

    public InMobiMediationAdapter(InMobiNative nativeAd) {
        this.nativeAd = nativeAd;
    }
}
