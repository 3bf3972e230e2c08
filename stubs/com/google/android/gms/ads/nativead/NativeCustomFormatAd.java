// Stand-in for the Google Mobile Ads interface NativeCustomFormatAd (the ad service is not rebuilt): the named assets
// of a loaded native ad of a custom format.
package com.google.android.gms.ads.nativead;

import java.util.List;

public interface NativeCustomFormatAd {
    String getCustomFormatId();

    List<String> getAvailableAssetNames();

    CharSequence getText(String assetName);

    NativeAd.Image getImage(String assetName);

    void destroy();

    interface OnCustomFormatAdLoadedListener {
        void onCustomFormatAdLoaded(NativeCustomFormatAd ad);
    }

    interface OnCustomClickListener {
        void onCustomClick(NativeCustomFormatAd ad, String assetName);
    }
}
