// Stand-in for the Facebook Audience Network class NativeAd (the ad service is not rebuilt); a type only.
package com.facebook.ads;

import android.content.Context;

public class NativeAd {
    public NativeAd(Context context, String placementId) {
    }
}
