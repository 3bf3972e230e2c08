// Stand-in for the Google Mobile Ads class NativeAd (the ad service is not rebuilt); a type only.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
}
