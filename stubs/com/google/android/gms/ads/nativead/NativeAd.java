// Stand-in for the Google Mobile Ads class NativeAd (the ad service is not rebuilt): the assets of a loaded native ad.
package com.google.android.gms.ads.nativead;

import android.net.Uri;

import com.google.android.gms.ads.ResponseInfo;

import java.util.List;

public abstract class NativeAd {
    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract String getAdvertiser();

    public abstract String getPrice();

    public abstract String getStore();

    public abstract Double getStarRating();

    public abstract Image getIcon();

    public abstract List<Image> getImages();

    public abstract ResponseInfo getResponseInfo();

    public abstract void destroy();

    /** One image asset of a native ad. */
    public abstract static class Image {
        public abstract Uri getUri();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
