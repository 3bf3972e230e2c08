// Stand-in for the Google Mobile Ads interface NativeCustomFormatAd (the ad service is not rebuilt); a type only.
package com.google.android.gms.ads.nativead;

public interface NativeCustomFormatAd {
}
